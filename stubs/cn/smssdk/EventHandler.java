/* Stand-in for the SMS verification SDK's EventHandler: callers override afterEvent (result -1 = complete). */
package cn.smssdk;

public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
