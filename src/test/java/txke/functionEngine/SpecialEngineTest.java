/*
 * Checks SpecialEngine against the server's data file. The brand names read from the server must
 * be exactly the brand lines of stubs/server/data.txt. A special favoured through addFavor must
 * appear in the user's favourite list on the next read. Replies come through Handlers registered
 * per key, and the test waits for each message code before reading the engine's lists.
 */
package txke.functionEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import txke.entity.Brand;
import txke.entity.BrandSort;
import txke.entity.Special;
import txke.resource.SResources;
import txke.speciality.AppTestCase;
import txke.speciality.HomepageAct;
import txke.speciality.TxkeApplication;

public class SpecialEngineTest extends AppTestCase {
	/** The fields of the stand-in's data lines of one kind. */
	private static List<String[]> data(String kind) throws Exception {
		List<String[]> rows = new ArrayList<>();
		// Fields are |-separated with the kind in field 0; brand names sit in field 3, a special's
		// id and title in fields 1 and 13.
		for (String line : Files.readAllLines(Paths.get("stubs/server/data.txt"), StandardCharsets.UTF_8))
			if (line.startsWith(kind + "|"))
				rows.add(line.split("\\|"));
		return rows;
	}

	@Test
	public void listComesFromTheServerAndAFavouriteShowsInTheNextRead() throws Exception {
		HomepageAct home = startApp();
		SpecialEngine engine = ((TxkeApplication) home.getApplication()).getSpecialEngine();
		List<Integer> got = new ArrayList<>();
		// One handler on the test thread's looper serves all three keys and records message codes.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		};
		engine.setObserver(SpecialEngine.BRANDLISTHANDLER, handler);
		engine.setObserver(SpecialEngine.SPECIALDETAILHANDLER, handler);
		engine.setObserver(SpecialEngine.FAVORLISTHANDLER, handler);

		engine.downBrandList(home);
		waitFor(() -> got.contains(SpecialEngine.MSG_GETBRANDLIST));
		List<String> names = new ArrayList<>(), expected = new ArrayList<>();
		for (BrandSort sort : engine.mBrandList)
			for (Brand b : sort.brandList)
				names.add(b.getName());
		for (String[] b : data("brand"))
			expected.add(b[3]);
		// Both sides sorted, since grouping into BrandSort need not keep the file's order.
		Collections.sort(names);
		Collections.sort(expected);
		assertEquals(expected, names);

		String user = SResources.CurUserName;
		// The list object is held and read again after later requests, so the engine must fill
		// this same list.
		List<Special> favs = engine.mUserFavSpecialList.specialList;
		engine.getUserFavSpecialList(user, 0, home, false);
		waitFor(() -> got.contains(SpecialEngine.MSG_GETUSERRFAVSPECIALNEXT));
		assertTrue(favs.isEmpty());

		String[] special = data("special").get(0);
		engine.addFavor(special[1], home);
		waitFor(() -> got.contains(SpecialEngine.MSG_ADDFAVOR));
		// Cleared so the wait below needs a fresh next-page message, not the earlier one.
		got.clear();
		engine.getUserFavSpecialList(user, 0, home, false);
		waitFor(() -> got.contains(SpecialEngine.MSG_GETUSERRFAVSPECIALNEXT));
		assertEquals(1, favs.size());
		assertEquals(special[1], favs.get(0).getId());
		assertEquals(special[13], favs.get(0).getTitle());
	}
}
