package runtime.memory;

/**
 * An image structure in native memory, as the image decoders receive it to fill.
 */
public interface NativeImage {
}
