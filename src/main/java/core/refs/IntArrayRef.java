package core.refs;

/**
 * A reference to an int array, through which a callee reads and gives back values.
 */
public class IntArrayRef {

	private final int[] values;

	/**
	 * The array is kept as it is, not copied, so the caller sees the callee's writes.
	 */
	public IntArrayRef(int[] values) {
		this.values = values;
	}

	public int get(int index) {
		return values[index];
	}

	public void set(int index, int value) {
		values[index] = value;
	}
}
