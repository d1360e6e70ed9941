/*
 * Connects an admin connection to a local server on port 9998 and prints its listening IP, port
 * and log level.
 */
package com.dravefen.ILinkAPI.manager;

public class ManagerAPITest {
	public static void main(String[] args){
		try{
			
			System.out.println("starting link server api test");
			
			int ret = 0;
			

			//connect to server
			ILSAdminConnection connection = new ILSAdminConnection("127.0.0.1", 9998);
			ret = connection.connect();
			// A nonzero result is only reported; the property reads still run.
			if(ret != 0){
				System.out.println("connection error");
			}
			
			
			ILinkServerProperty property = connection.getProperty();

			System.out.println(property.getListeningIP());
			System.out.println(property.getListeningPort());
			System.out.println(property.getLogLevel());
			
			
		}catch(Exception e){
			System.out.println(e.toString());
		}
	}
}
