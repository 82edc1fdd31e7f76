package share;

/**
 * Numeric event codes, printed on standard output as "cb: N" lines.
 */
public interface Callback {
	
	public static final int JOIN_CHANNEL = 1;
	
	public static final int CLOSE_DESKTOP = 2;
	public static final int SENDER_CLOSE_DESKTOP = 3;
	
	public static final int LOGIN_SUCCESS = 4;
	public static final int CONNECTION_FAIL = 5;
	
	public static final int DEVICE_LIST = 6;
	public static final int SUCCESS_DEVICE_LIST = 7;
	
	public static final int CLOSE_VOICECALL = 8;
	public static final int LEFT_USER = 9;
	public static final int GROUP_NO_USERS = 10;
	
		public static final int CHANNEL_USERS = 11;
	
}
