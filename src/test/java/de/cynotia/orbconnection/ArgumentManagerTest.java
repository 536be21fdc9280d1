package de.cynotia.orbconnection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * Options from the command line, with their aliases and flags, the [AdminClient] section of the properties
 * file behind them, and the ORB parameters handed to ORB.init.
 */
public class ArgumentManagerTest {

	@Test
	public void commandLineAliasesFlagsPropertiesAndOrbParameters() throws Exception {
		File ini = File.createTempFile("adminclient", ".ini");
		ini.deleteOnExit();
		FileWriter w = new FileWriter(ini);
		w.write("[AdminClient]\nPollTimeout=9000\nHomePage=http://localhost/\n[Other]\nFontSize=20\n");
		w.close();

		ArgumentManager am = new ArgumentManager(ini.getPath(), "AdminClient", null);
		// The doubled dash in --5 lets a value start with a dash: Offset becomes -5. -Context and
		// -DomainName are aliases of ServerContext and ORBdomain_name.
		am.StoreArguments(new String[] { "-Context", "Demo", "-DomainName", "dom", "-ShowArgs", "-PollTimeout", "700",
				"-Offset", "--5", "-ORBInitRef", "NameService=corbaloc::127.0.0.1:1/NameService", "-UseWebuser" });

		assertEquals("Demo", am.GetArgument("ServerContext"));
		assertEquals("dom", am.GetArgument("ORBdomain_name"));
		assertTrue(am.GetArgumentAsFlag("ShowArgs"));
		assertTrue(am.GetArgumentAsFlag("UseWebuser"));
		assertFalse(am.GetArgumentAsFlag("HasGUI"));
		assertEquals("-5", am.GetArgument("Offset"));
		// the command line wins over the properties file, which fills what the command line leaves out
		assertEquals(700, am.GetArgumentAsNumber(0, "PollTimeout"));
		assertEquals("http://localhost/", am.GetArgument("HomePage"));
		// FontSize stands in another section; only the AdminClient section is read.
		assertNull(am.GetArgument("FontSize"));
		// Only ORB parameters are handed on, with the alias resolved to its ORB name.
		assertArrayEquals(new String[] { "-ORBdomain_name", "dom", "-ORBInitRef", "NameService=corbaloc::127.0.0.1:1/NameService" },
				am.getORBParameterAsArray());
	}
}
