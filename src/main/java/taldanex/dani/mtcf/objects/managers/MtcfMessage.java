/*
 * Pairs an address path with its argument array; each manager compares id against its own path.
 */
package taldanex.dani.mtcf.objects.managers;

public class MtcfMessage {

	public String id;
	public Object [] content;
	
	public MtcfMessage(String id, Object[] content){
		this.id = id;
		this.content = content;
	}
	
}
