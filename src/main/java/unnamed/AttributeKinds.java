package unnamed;

/** Values of the uat_e column of attachment rows (uat). A dated note carries no encrypted file. */
public class AttributeKinds {
	public static final int NOTE = 0;
}
