package runtime.memory;

/**
 * A component of the native side that works on native memory.
 */
public interface NativeComponent {
}
