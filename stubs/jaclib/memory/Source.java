package jaclib.memory;

/**
 * Small working replacement for the host's native memory library: something memory can be read
 * from.
 */
public interface Source {
}
