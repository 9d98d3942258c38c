public class Launcher {
	public static void main(String[] args) {
		// The first argument is required; with none, args[0] throws
		// ArrayIndexOutOfBoundsException.
		new ModalEntry(args[0]);
	}
}
