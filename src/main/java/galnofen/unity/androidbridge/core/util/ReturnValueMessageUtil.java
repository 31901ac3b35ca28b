/*
 * Turns a return value into a JSON string with the keys type, subType, value and
 * shouldThrowException. The shorter overloads fill in defaults, and every overload ends in the
 * four-argument builder.
 */
package galnofen.unity.androidbridge.core.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnValueMessageUtil {
	
	public static String createResultMessage(){
		return createResultMessage(null);
	}
	
	public static String createResultMessage(Object result){
		return createResultMessage(result, false);
	}
	
	public static String createResultMessage(Object result, boolean shouldThrowException){
		String type;
		String subType = null;
		Object value = null;
		
		if(result == null){
			type = "void";
		}else{
			type = result.getClass().getSimpleName();
		}

		// Only these five boxed types keep their value. Any other object, for example a Float 1.5,
		// yields type "Float" with a null value.
		if(result instanceof String 
				|| result instanceof Integer 
				|| result instanceof Boolean 
				|| result instanceof Long  
				|| result instanceof Double){
			value = result;
		}else if(result instanceof Exception){
			value = ((Exception) result).getMessage();
		}
		
		return createResultMessage(type, subType, value, shouldThrowException);
	}
	
	public static String createResultMessage(String type, String subType, Object value, boolean shouldThrowException){
		JSONObject json = new JSONObject();
		try {
			// Passing a null subType or value to put leaves that key out of the JSON.
			json.put("type", type);
			
			json.put("subType", subType);

			json.put("value", value);
			
			json.put("shouldThrowException", shouldThrowException);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
}
