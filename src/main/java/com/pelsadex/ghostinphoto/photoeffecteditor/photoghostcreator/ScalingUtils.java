package com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator;

public class ScalingUtils {

	/** CROP fills the wanted size and cuts the overflow; FIT keeps the whole picture inside it. */
	public enum ScalingLogic {
		CROP, FIT
	}
}
