package txke.speciality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import txke.engine.FileEngine;
import txke.functionEngine.SpecialEngine;
import txke.resource.SResources;

public class StartTest extends AppTestCase {
	@Test
	public void startLogsInAndOpensTheHomepage() {
		HomepageAct home = startApp();
		String user = SResources.CurUserName;
		assertTrue(FileEngine.read(home.getFilesDir() + "/userinfo.dat").contains(user));
		assertTrue(new File(home.getFilesDir(), user).isDirectory());
		SpecialEngine engine = ((TxkeApplication) home.getApplication()).getSpecialEngine();
		waitFor(() -> engine.mHomeTopicList.topicList.size() > 0 && engine.mProductList.size() == 8);
	}
}
