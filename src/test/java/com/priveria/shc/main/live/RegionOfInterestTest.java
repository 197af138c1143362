package com.priveria.shc.main.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.IpcConfigRecord;
import unnamed.TestCamera;

/** The areas of interest drawn on the live view go to the camera in its 1920x1080 frame, flipped like the picture. */
@RunWith(RobolectricTestRunner.class)
public class RegionOfInterestTest {

	static int[] corners(IpcConfigRecord record, int area) {
		return new int[] { record.readInt(IpcConfigRecord.itemSlotTable[area][0]), record.readInt(IpcConfigRecord.itemAltTable[area][0]),
				record.readInt(IpcConfigRecord.itemSlotTable[area][2]), record.readInt(IpcConfigRecord.itemAltTable[area][2]) };
	}

	@Test
	public void areasAreScaledFlippedClampedAndReadBack() throws Exception {
		RegionOfInterest roi = new RegionOfInterest();
		roi.enabled = true;
		// the camera's record arrives (89) and is kept for sending; the video is 640x360 shown at 640x360
		IpcConfigRecord record = new IpcConfigRecord(new byte[200], "SNH-P6410BN");
		roi.eventListener.onResponse(1, record);
		roi.mScreenWidth = 640;
		roi.mScreenHeight = 360;
		roi.mROICount = 2;
		roi.mLeft[0] = 100; roi.mTop[0] = 50; roi.mRight[0] = 300; roi.mBottom[0] = 200;
		roi.mLeft[1] = 500; roi.mTop[1] = 300; roi.mRight[1] = 700; roi.mBottom[1] = 400;

		roi.flipMode = RegionOfInterest.FlipMirrorEnum.FLIP_NORMAL;
		roi.sendData("cam1@host", null);
		assertArrayEquals(new int[] { 89, 4 }, TestCamera.lastPacket());
		// 640 -> 1920 is x3; right and bottom stop at the frame's last pixel
		assertArrayEquals(new int[] { 300, 150, 900, 600 }, corners(record, 0));
		assertArrayEquals(new int[] { 1500, 900, 1919, 1079 }, corners(record, 1));
		assertEquals(4, record.readInt(IpcConfigRecord.itemDescriptors[0]));
		assertEquals(0, record.readInt(IpcConfigRecord.itemDescriptors[2]));
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, corners(record, 2));

		// a mirrored picture mirrors the area before scaling
		roi.mROICount = 1;
		roi.flipMode = RegionOfInterest.FlipMirrorEnum.FLIP_WIDTH;
		roi.sendData("cam1@host", null);
		assertArrayEquals(new int[] { 1020, 150, 1620, 600 }, corners(record, 0));

		// and the camera's record read back gives the area as drawn
		RegionOfInterest shown = new RegionOfInterest();
		shown.enabled = true;
		shown.mScreenWidth = 640;
		shown.mScreenHeight = 360;
		shown.flipMode = RegionOfInterest.FlipMirrorEnum.FLIP_WIDTH;
		shown.setPosition(record);
		assertEquals(1, shown.mROICount);
		assertArrayEquals(new float[] { 100, 50, 300, 200 }, new float[] { shown.mLeft[0], shown.mTop[0], shown.mRight[0], shown.mBottom[0] }, 0f);
	}
}
