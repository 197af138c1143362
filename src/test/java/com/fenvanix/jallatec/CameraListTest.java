/*
 * Exercises CameraList against the database that DatabaseHelper creates: inserting, counting and
 * filtering by installation number, lookup by position and id, updating, deleting and reordering
 * by rank. Each test starts from an emptied table, and namesInOrder reads cameras in the order
 * all() returns them.
 */
package com.fenvanix.jallatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The viewer's camera store (CameraList over CameraDAO and the prebuilt database). */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

	private CameraList cameras;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		new DatabaseHelper(app).createDatabase();
		cameras = new CameraList(app);
		// Starts each test from an empty table, whatever createDatabase left in it.
		cameras.deleteAllCamera();
	}

	private Camera add(String name, String installation) {
		Camera camera = new Camera();
		camera.mName = name;
		camera.mHostname = "10.0.0.1";
		camera.mNumInstallation = installation;
		assertTrue(cameras.insertCamera(camera));
		return camera;
	}

	private String namesInOrder() {
		StringBuilder names = new StringBuilder();
		for (Camera camera : cameras.all()) {
			names.append(names.length() > 0 ? "," : "").append(camera.mName);
		}
		return names.toString();
	}

	@Test
	public void storesCountsAndFiltersByInstallation() {
		add("Hall", "1001");
		add("Garage", "2002");
		add("Garden", "1001");

		assertEquals(3, cameras.count());
		// ALL counts every camera, the same as count() with no argument.
		assertEquals(3, cameras.count("ALL"));
		assertEquals(2, cameras.count("1001"));
		assertEquals(0, cameras.count("9999"));
		assertEquals("Garden", cameras.cameraAtIndex(1, "1001").mName);
		assertEquals("Garage", cameras.cameraAtIndex(0, "2002").mName);
		// Out of range within an installation gives a Camera whose mCamid is -1, while the
		// unfiltered lookup below gives null.
		assertEquals(-1, cameras.cameraAtIndex(2, "1001").mCamid);
		assertNull(cameras.cameraAtIndex(3));

		Camera garage = cameras.cameraAtIndex(1);
		// Garage is the second camera overall, so index 1 holds rank 2.
		assertEquals(2, garage.mRank);
		assertEquals(garage.mName, cameras.cameraAtId(garage.mCamid, "2002").mName);
		garage.mName = "Back door";
		garage.mTour = true;
		garage.mTourTime = 30;
		assertTrue(cameras.updateCamera(garage));
		Camera stored = cameras.cameraAtId(garage.mCamid);
		assertEquals("Back door", stored.mName);
		assertTrue(stored.mTour);
		assertEquals(30, stored.mTourTime);

		// Deleting Hall at index 0 leaves Garden alone in 1001, with the renamed Garage first.
		assertTrue(cameras.deleteCamera(cameras.cameraAtIndex(0)));
		assertEquals(1, cameras.count("1001"));
		assertEquals("Back door,Garden", namesInOrder());
	}

	@Test
	public void changeRankShiftsTheCamerasBetweenOldAndNewPlace() {
		add("A", "1001");
		add("B", "1001");
		add("C", "1001");
		add("D", "1001");

		// move D (place 3) up to place 1; the caller then gives D the freed rank
		Camera d = cameras.cameraAtIndex(3);
		// The target place's rank must be read before changeRank shifts it away.
		int freed = cameras.cameraAtIndex(1).mRank;
		// changeRank moves the cameras between the two places down one place (B and C) but not D
		// itself. updateCamera then puts D on the freed rank, giving A,D,B,C.
		assertTrue(cameras.changeRank(3, 1));
		d.mRank = freed;
		cameras.updateCamera(d);
		assertEquals("A,D,B,C", namesInOrder());

		// and back down from place 1 to place 3
		d = cameras.cameraAtIndex(1);
		freed = cameras.cameraAtIndex(3).mRank;
		// Reversed, B and C shift back up and D takes C's old rank, which restores A,B,C,D.
		assertTrue(cameras.changeRank(1, 3));
		d.mRank = freed;
		cameras.updateCamera(d);
		assertEquals("A,B,C,D", namesInOrder());
	}
}
