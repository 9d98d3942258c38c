package control;

/** Hook for system keys; the viewer only declares a field of this type. */
public class SyskeyHooker {
}
