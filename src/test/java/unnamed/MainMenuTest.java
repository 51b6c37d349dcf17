package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class MainMenuTest {
	@Test
	public void bootShowsOptionsThenMainMenu() {
		Program.boot();
		MenuItem soundOn = (MenuItem) Program.list(1).elementAt(2);
		Program.tap(soundOn);
		Program.waitFor(() -> ScreenBase.getState() == 9);
		assertNotNull(Program.item(1, 0));
		assertNotNull(Program.item(1, 1));
		assertNotNull(Program.item(1, 4));
		assertEquals(1, Navigator.getRecord(0));
	}
}
