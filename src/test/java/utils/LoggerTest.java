package utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** What the calculation log shows in the window's log and error panes. */
public class LoggerTest {

	@Test
	public void objectsArePrintedByTheirText() {
		Logger log = new Logger(Logger.LEVEL.INFO);
		log.setInternalStreams();
		log.info(3.5, " MPa");
		log.error(2, " iterations");
		log.flush();
		String nl = System.lineSeparator();
		assertEquals("3.5 MPa" + nl, log.getInternalOutputStreamAsString());
		assertEquals("2 iterations" + nl, log.getInternalErrorStreamAsString());
	}
}
