package share;

/**
 * Request type codes. Each value must stay distinct from the others in this interface.
 */
public interface ChatType {
	
	static final int SEND_DESKTOP = 1;
	static final int RECEIVE_DESKTOP =  2;
	
	static final int SEND_VOICE_REQUEST = 3;
	static final int RECEIVE_VOICE_REQUEST = 4;
        
        static final int GET_DEVICES = 5;
        static final int GET_SUCCESS_DEVICE = 6;
	
}
