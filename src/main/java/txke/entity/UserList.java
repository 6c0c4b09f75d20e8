/*
 * Users loaded so far plus a page counter that reset puts back to 1.
 */
package txke.entity;

import java.util.ArrayList;

public class UserList {
	public ArrayList<User> userList = new ArrayList<User>();
	public int page;

	public void reset() {
		page = 1;
		if (userList != null) {
			userList.clear();
		}
	}

}
