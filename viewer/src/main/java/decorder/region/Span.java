package decorder.region;

/** One updated rectangle of a screen message; right and bottom are exclusive. */
public class Span {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
