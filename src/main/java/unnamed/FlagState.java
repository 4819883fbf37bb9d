package unnamed;

public class FlagState {

	/** Key masks: each covers the slots of the keys that do one thing (see config.ini). */
	public static final int UP = 8200, DOWN = 16896, LEFT = 144, RIGHT = 288, FIRE = 131136, LEFT_SOFT = 262144,
			RIGHT_SOFT = 524288;

	public static int[] values;
	public static int flags;

	public static boolean hasFlag(final int flag) {
		return (FlagState.flags & flag) != 0x0;
	}

	/**
	 * Clears every bit of flag and reports whether any of them was set.
	 */
	public static boolean consumeFlag(final int flag) {
		final boolean has = (FlagState.flags & flag) != 0x0;
		FlagState.flags &= ~flag;
		return has;
	}

	/**
	 * A value of exactly 1 counts as no other flags.
	 */
	public static boolean hasOtherFlags() {
		return FlagState.flags != 1 && FlagState.flags != 0;
	}

}
