package de.cynotia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.cynotia.orbconnection.OrbConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The context's environment files in NLConfigPath as ContextHelper keeps them: the context edit writes a changed licence
 * server the way ServerContextEditThread does it; the context create makes a context's file next to the selected one, also
 * for a context whose file was written while the client runs. The map of the files is read once per JVM, so all
 * tests share one NLConfigPath.
 */
public class ContextEditTest {

	/**
	 * One folder for the whole class, deleted after the last test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static OrbConnection connection;

	@BeforeClass
	public static void installation() throws Exception {
		File etc = tmp.newFolder("etc");
		Files.write(new File(etc, "Env.Edit.sh").toPath(), Arrays.asList("setenv \"STP_Context Edit\"", "setenv \"SQS_LICENSE_FILE old@27000\""));
		Files.write(new File(etc, "Env.Demo.sh").toPath(), Arrays.asList("setenv \"STP_Context Demo\""));
		File templates = tmp.newFolder("templates", "Env");
		Files.write(new File(templates, "Client.Local.ini").toPath(), Arrays.asList("setenv \"STP_Context @STPContext@\""));
		// TemplateDir is the parent, "templates", with the Env folder below it.
		connection = new OrbConnection(new String[] { "-NLConfigPath", etc.getPath(), "-TemplateDir", templates.getParent(),
				"-DataDir", tmp.newFolder("data").getPath() }, "AdminClient");
		// Reads the map now, with only Edit and Demo present. A context created later must be
		// waited for, as in contextIsCreatedFromAContextCreatedBefore.
		ContextHelper.getInstalledContexts();
	}

	@Test
	public void licenseChangeStaysInTheEnvironmentFile() throws Exception {
		File file = ContextHelper.getInstalledContexts().get("Edit");
		ContextHelper.WriteContextContent(file, "SQS_LICENSE_FILE", "new@27000");
		ContextHelper.WriteContextContent(file, "_SQS_LICENSE_FILE", "new@27000");

		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals("setenv \"SQS_LICENSE_FILE new@27000\"", lines.get(1));
	}

	@Test
	public void contextIsCreatedFromAContextCreatedBefore() throws Exception {
		createContext("Demo", "First");
		// Waits up to 100 × 100 ms, 10 s, for First to show up in the map before it is selected.
		for (int i = 0; i < 100 && !ContextHelper.getInstalledContexts().containsKey("First"); i++)
			Thread.sleep(100);
		createContext("First", "Second");
		assertTrue(new File(tmp.getRoot(), "etc/Env.Second.sh").exists());
	}

	@Test
	public void templateIsCopiedIntoAnEmptyDatabaseFolder() throws Exception {
		File template = tmp.newFolder("templates", "Repository", "ManagementServer", "base");
		Files.write(new File(template, "db.dat").toPath(), Arrays.asList("db"));
		tmp.newFolder("templates", "Repository", "ManagementServer", "system");
		// The database folder exists but is empty, so the template's base with db.dat is what gets
		// copied into it.
		tmp.newFolder("data", "Edit", "Repository", "ManagementServer", "base");
		ContextHelper helper = new ContextHelper(connection, new File(tmp.getRoot(), "sqs/bin/x64").getPath());

		File base = helper.copyTemplateForServer("Edit", ContextHelper.Server.MS);
		assertTrue(new File(base, "db.dat").exists());
	}

	/** creates the context's file with the context selected, as ServerContextCreateThread does */
	private static void createContext(String selected, String context) throws Exception {
		connection.setServerContext(selected);
		ContextHelper helper = new ContextHelper(connection, new File(tmp.getRoot(), "sqs/bin/x64").getPath());
		helper.checkNeededFiles();
		helper.createContextFile(context, null);
	}
}
