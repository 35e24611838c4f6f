package com.fenreren.microbsp.microui.event;

class SystemViewFileParser$1 extends Description {

	private final int id;

	SystemViewFileParser$1(final String text, final int id) {
		super(text);
		this.id = id;
	}

	public String decode(final int... args) {
		StringBuilder sb = new StringBuilder();
		// For id 26 and args {5,7}, this prints "0x1a(5[0x0],7[0x1])"; the argument index is in
		// hex.
		sb.append("0x").append(Integer.toHexString(this.id)).append("(");

		for (int i = 0; i < args.length; ++i) {
			sb.append(args[i]).append("[0x").append(Integer.toHexString(i)).append("]");
			if (i < args.length - 1) {
				sb.append(",");
			}
		}

		sb.append(")");
		return sb.toString();
	}
}
