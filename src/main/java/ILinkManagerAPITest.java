/*
 * Connects to a queue manager at the host and port from system properties, passing "TEST1", prints
 * how many transmitter channels it lists, then disconnects.
 */
import com.dravefen.ILinkAPI.manager.QMgrConnection;

import java.util.LinkedList;

public class ILinkManagerAPITest {

	public static void main(String[] args) {
		try {
			QMgrConnection managerConnection = new QMgrConnection(System.getProperty("ilink.host", "10.10.11.49"),Integer.getInteger("ilink.port", 20001),"TEST1");
			managerConnection.connect();
			
			LinkedList channelList = managerConnection.getTransmitterChannelList();
			System.out.println(channelList.size());
			managerConnection.disconnect();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
