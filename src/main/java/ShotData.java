// 
// ShotData.java - The public ShotData class that holds the target points of serves and shots
//

public final class ShotData {

	// Serve targets in the left service box, by shot direction (left, centre, right)
	public static final int[][] deuceSideTargets = {
			{ -77, -70 }, { -49, -70 }, { -25, -70 }
	};

	// Serve targets in the right service box, by shot direction (left, centre, right)
	public static final int[][] adSideTargets = {
			{ -6, -70 }, { 17, -70 }, { 45, -70 }
	};

	// Rally targets deep in the court, by shot direction (left, centre, right)
	public static final int[][] returnTargets = {
			{ -72, -50 }, { -16, -50 }, { 40, -50 }
	};
}
