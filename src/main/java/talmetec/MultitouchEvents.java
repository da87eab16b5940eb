/*
 * A lazily created singleton with no state: Instance builds the only object on the first call.
 */
package talmetec;

public class MultitouchEvents {


	private static MultitouchEvents _instance=null;
	public static MultitouchEvents Instance(){
		if (_instance==null){
			_instance =new MultitouchEvents();
		}
		return _instance;
		
	}
	
	private MultitouchEvents(){
		
	}
	
}
