/*
 * Part of the stand-ins (stubs/): starts them before the app, once a run (the start command and the tests
 * call start()). It makes the run's working copy of stubs/data under target/standin-data, then starts each
 * stand-in server on the host names and ports that the code names (stubs/hosts maps the names here).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

public final class StandIns {

	private StandIns() {
	}

	/**
	 * Starts the stand-ins unless this run has them already (a run may load this class more than once: the
	 * mark is kept in the JVM's properties).
	 */
	public static void start() throws Exception {
		synchronized (Table.LOCK) {
			if (System.getProperty("standin.started") != null) {
				return;
			}
			copy(Paths.get("stubs/data"), Paths.get(System.getProperty("standin.data", "target/standin-data")));
			CamService.start();
			ViewerLoginService.start();
			AccountWeb.start();
			CameraWeb.start();
			Downloads.start();
			ViewerCameras.start();
			System.setProperty("standin.started", "true");
		}
	}

	/** A file of the run's working copy of stubs/data. */
	public static File data(String name) {
		return new File(System.getProperty("standin.data", "target/standin-data"), name);
	}

	private static void copy(Path from, Path to) throws IOException {
		if (Files.exists(to)) {
			try (Stream<Path> old = Files.walk(to)) {
				old.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
