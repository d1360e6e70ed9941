/*
 * Part of the stand-in for the queue-manager server (see README): the requests of the admin
 * client QMgrConnection.
 */
package stubs;

import java.io.IOException;

class QueueManagerAdmin {

	/** Answers an admin request; false when the code is not one of them. */
	static boolean serve(QueueManagerStub.Connection connection, Wire.Frame frame) throws IOException {
		return false;
	}
}
