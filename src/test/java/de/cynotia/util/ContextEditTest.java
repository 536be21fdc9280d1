package de.cynotia.util;

import static org.junit.Assert.assertEquals;

import de.cynotia.orbconnection.ArgumentManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * J12: a changed licence server is written into the context's environment file the way ServerContextEditThread does
 * it, as SQS_LICENSE_FILE and then as _SQS_LICENSE_FILE; the second write keeps the first.
 */
public class ContextEditTest {

	@Test
	public void licenseChangeStaysInTheEnvironmentFile() throws Exception {
		File dir = Files.createTempDirectory("etc").toFile();
		File env = new File(dir, "Env.Edit.sh");
		Files.write(env.toPath(), Arrays.asList("setenv \"STP_Context Edit\"", "setenv \"SQS_LICENSE_FILE old@27000\""));
		new ArgumentManager(null).StoreArguments(new String[] { "-NLConfigPath", dir.getPath() });

		File file = ContextHelper.getInstalledContexts().get("Edit");
		ContextHelper.WriteContextContent(file, "SQS_LICENSE_FILE", "new@27000");
		ContextHelper.WriteContextContent(file, "_SQS_LICENSE_FILE", "new@27000");

		List<String> lines = Files.readAllLines(env.toPath());
		assertEquals("setenv \"SQS_LICENSE_FILE new@27000\"", lines.get(1));
		env.delete();
		dir.delete();
	}
}
