public class Launcher {
	public static void main(String[] args) {
		// The first argument is required; with none, args[0] throws
		// ArrayIndexOutOfBoundsException.
		new ModalEntry(args[0]);
		// the dialog has closed: end loader threads still waiting for ModalArg.txt
		System.exit(0);
	}
}
