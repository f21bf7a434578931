/*
 * Callback pair that receives a request's docs array or a notice of failure.
 */
package in.torlaren.mankindmedisurf;

import org.json.JSONArray;

public interface ConnectionListener {
	public void connectionSuccessful(JSONArray jsonarray);
	public void connectionFailed();
}
