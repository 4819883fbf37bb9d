#!/usr/bin/env python3
"""Turns the game's script sources (*.txt) into the binary .s files that Script.load reads.

Run by hand, not part of the game:  python3 tools/scriptc.py src/scripts src/main/resources
Each SRC/x/y.txt becomes OUT/x/y.s. With --pack, every folder's scripts are also written into
OUT/<folder>.rc (OUT/ss.rc for the top folder), the archive RcArchive reads.

Source lines ('#' starts a comment):
  string NAME            a string-table entry: another script, preloaded as /NAME.s
  func NAME              starts a function; every function is exported under its own name
  LABEL:                 a jump target inside the function
  push VALUE             an int, true/false (1/0) or a "string"
  call CMD [ARG ...]     pushes the ARGs and calls CMD ("scene.cmd" goes to that scene). ARGs are
                         written in the order the command reads them; they are pushed in reverse,
                         since every read pops the stack.
  jump LABEL | jumpf LABEL (pops a boolean) | eq | lt | ret
"""
import os, shlex, struct, sys

PUSH_INT, PUSH_CONST, CALL, JUMP, JUMP_IF_FALSE, EQUAL, LESS, RETURN = range(1, 9)


def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def compile_script(text):
    strings, symbols, constants, functions = [], [], [], []

    def index(table, value):
        if value not in table:
            table.append(value)
        return table.index(value)

    def push(code, value):
        if value.startswith('"'):
            code.append(struct.pack(">Bh", PUSH_CONST, index(constants, value[1:-1])))
        else:
            value = {"true": "1", "false": "0"}.get(value, value)
            code.append(struct.pack(">Bi", PUSH_INT, int(value)))

    for line in text.splitlines():
        words = shlex.split(line, comments=True, posix=False)
        if not words:
            continue
        op = words[0]
        if op == "string":
            strings.append(words[1])
        elif op == "func":
            functions.append((words[1], [], {}, []))
        elif op.endswith(":"):
            functions[-1][2][op[:-1]] = len(functions[-1][1])
        else:
            name, code, labels, jumps = functions[-1]
            if op == "push":
                push(code, words[1])
            elif op == "call":
                for arg in reversed(words[2:]):
                    push(code, arg)
                code.append(struct.pack(">Bh", CALL, index(symbols, words[1])))
            elif op in ("jump", "jumpf"):
                jumps.append((len(code), words[1]))
                code.append(bytes([JUMP if op == "jump" else JUMP_IF_FALSE]))
            else:
                code.append(bytes([{"eq": EQUAL, "lt": LESS, "ret": RETURN}[op]]))
    out = struct.pack(">i", len(strings)) + b"".join(utf(s) for s in strings)
    out += struct.pack(">i", len(functions))
    for i, f in enumerate(functions):
        out += utf(f[0]) + struct.pack(">i", i)
    out += struct.pack(">i", 1)
    for table in (symbols, constants):
        out += struct.pack(">i", len(table)) + b"".join(utf(s) for s in table)
    out += struct.pack(">i", len(functions))
    for name, code, labels, jumps in functions:
        for at, label in jumps:
            code[at] += struct.pack(">h", labels[label])
        out += utf(name) + struct.pack(">ii", 0, len(code))
        out += b"".join(struct.pack(">i", len(c)) + c for c in code)
    return out


def main(src, dst, pack):
    archives = {}
    for root, _, files in os.walk(src):
        for f in sorted(files):
            if f.endswith(".txt"):
                rel = os.path.relpath(os.path.join(root, f), src)[:-4] + ".s"
                data = compile_script(open(os.path.join(root, f), encoding="utf-8").read())
                os.makedirs(os.path.dirname(os.path.join(dst, rel)) or dst, exist_ok=True)
                open(os.path.join(dst, rel), "wb").write(data)
                folder = rel.split(os.sep)[0] if os.sep in rel else "ss"
                archives.setdefault(folder, []).append(("/" + rel.replace(os.sep, "/"), data))
    if pack:
        for folder, entries in archives.items():
            with open(os.path.join(dst, folder + ".rc"), "wb") as out:
                out.write(struct.pack(">i", len(entries)))
                for path, data in entries:
                    out.write(utf(path) + struct.pack(">i", len(data)) + data)


if __name__ == "__main__":
    args = [a for a in sys.argv[1:] if a != "--pack"]
    main(args[0], args[1], "--pack" in sys.argv)
