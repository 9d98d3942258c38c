package decorder.scapDec;

/** Told of data that LzoStreamReader decoded. */
public interface DataListener {
}
