/*
 * A small stack interpreter. start picks a function by export or name, resets pc and calls run,
 * which executes instructions until RETURN, the end of the code, or blocking turning false. CALL
 * passes a symbol name to SceneManager.dispatch. The handler takes its arguments and gives back
 * results through readInt, readString and returnInt on this same stack. If the handler clears
 * blocking, the context is handed to SceneManager.hold.
 */
package unnamed;

import java.util.Vector;

/**
 * One running script: its stack, the function it runs and where. Each chunk of a function is one
 * instruction, an opcode byte and big-endian operands. setBlocking(false) stops the run after the
 * current instruction; SceneManager.refresh() resumes it once it is set back to true.
 */
public class Context {
    /**
     * PUSH_INT carries a 4-byte operand. PUSH_CONST, CALL, JUMP and JUMP_IF_FALSE carry a 2-byte
     * operand: a constant, a symbol, or an instruction index.
     */
    static final byte PUSH_INT = 1, PUSH_CONST = 2, CALL = 3, JUMP = 4, JUMP_IF_FALSE = 5, EQUAL = 6, LESS = 7,
            RETURN = 8;

    public String scriptPath;
    public byte mode;
    public int version;
    private CommandListener listener;
    private Vector stack = new Vector();
    private boolean blocking = true;
    private byte[][] code;
    private int pc;

    public Context(CommandListener listener) {
        this.listener = listener;
    }

    public Script getScript() {
        return SceneManager.getScript(scriptPath);
    }

    /** Runs the function that the export names. */
    public void runLabel(String label) {
        start(getScript().findExport(label));
    }

    public void call(String name) {
        start(getScript().findFunction(name));
    }

    private void start(int function) {
        // A negative index, given when the export or function is not found, leaves the context as
        // it was.
        if (function < 0) return;
        code = getScript().functions[function].data;
        pc = 0;
        blocking = true;
        run();
    }

    public boolean isFinished() {
        return code == null;
    }

    public boolean isBlocking() {
        return blocking;
    }

    /** false: the script waits after the current command; true: it may go on. */
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public void run() {
        while (blocking && code != null) {
            // Running past the last instruction ends the function just as RETURN does.
            if (pc >= code.length) { code = null; return; }
            byte[] op = code[pc++];
            switch (op[0]) {
            case PUSH_INT: stack.addElement(new Integer(operand(op, 4))); break;
            case PUSH_CONST: stack.addElement(getScript().constants[operand(op, 2)]); break;
            case CALL:
                SceneManager.dispatch(this, listener, getScript().symbols[operand(op, 2)]);
                // blocking is checked right after dispatch, so a handler that waits stops the loop
                // after this one instruction.
                if (!blocking) SceneManager.hold(this);
                break;
            // Jump targets are indices into code, one per instruction, not byte offsets.
            case JUMP: pc = operand(op, 2); break;
            case JUMP_IF_FALSE: if (!readBool()) pc = operand(op, 2); break;
            case EQUAL: {
                Object b = pop();
                // Uses equals, so Integer 3 equals Integer 3, but an Integer and a String never
                // compare equal.
                returnBool(b.equals(pop()));
                break;
            }
            case LESS: {
                int b = readInt();
                // The deeper value is compared to the top one: push 2 then 5, and b is 5, the next
                // pop is 2, and 2 < 5 pushes 1.
                returnBool(readInt() < b);
                break;
            }
            case RETURN:
            // An unknown opcode ends the function too.
            default: code = null;
            }
        }
    }

    private static int operand(byte[] op, int size) {
        int v = 0;
        // Big-endian. A 2-byte operand is cast to short, so the bytes FF FE give -2; a 4-byte
        // operand is used as it is.
        for (int i = 1; i <= size; i++) v = (v << 8) | (op[i] & 0xFF);
        return size == 2 ? (short) v : v;
    }

    private Object pop() {
        Object o = stack.lastElement();
        stack.removeElementAt(stack.size() - 1);
        return o;
    }

    public boolean isStackEmpty() {
        return stack.isEmpty();
    }

    public int readInt() {
        return ((Integer) pop()).intValue();
    }

    public String readString() {
        return String.valueOf(pop());
    }

    public boolean readBool() {
        return readInt() != 0;
    }

    public void returnInt(int v) {
        stack.addElement(new Integer(v));
    }

    public void returnBool(boolean v) {
        returnInt(v ? 1 : 0);
    }
}
