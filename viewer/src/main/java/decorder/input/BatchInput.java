package decorder.input;

/** One screen message handed to a decoder: the number of spans it carries. */
public class BatchInput {
	public int count;
}
