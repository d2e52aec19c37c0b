package ers.nano.lig;

import robocode.AdvancedRobot;
import robocode.DeathEvent;
import robocode.HitWallEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class LigMA extends AdvancedRobot {

	//Adjustable constants
	private static final int BULLET_POWER = 2;
	private static final int ANTIRAM_FACTOR = 96;
	private static final int AVERAGE_FACTOR = 15;
	private static final int ORBIT_DISTANCE = 160;
	private static final int DISTANCE_FACTOR = 3000;

	//Variables
	private static double enemyEnergy;
	private static double fireLatVel = 0;
    private static double movingLatVel = 0;
	private static double moveDistance;
	private static int moveMode;

	//Movement Modes
	private static final char ORBIT = 0xFFFF;
	private static final char EDROP = 0x0000;
	private static final char OSC_1 = ',';
	private static final char OSC_2 = '!';
	private static final char OSC_3 = 'C';

	//Movement Probability Table
	private static final String MV_TABLE = "" + 
	ORBIT + EDROP + ORBIT + EDROP + ORBIT + EDROP + 
	OSC_1 + OSC_1 + OSC_2 + OSC_2 + OSC_3 + OSC_3 +
	OSC_1 + OSC_1 + OSC_2 + OSC_2 + OSC_3 + OSC_3 +
	OSC_1 + OSC_1 + OSC_2 + OSC_2 + OSC_3 + OSC_3 +
	OSC_1 + OSC_1 + OSC_2 + OSC_2 + OSC_3 + OSC_3 +
	OSC_1 + OSC_1 + OSC_2 + OSC_2 + OSC_3 + OSC_3 +
	OSC_2 + OSC_2 + OSC_2 + OSC_3 + OSC_3 + OSC_1 + OSC_1 + OSC_1 +
	OSC_2 + OSC_2 + OSC_2 + OSC_3 + OSC_3 + OSC_1 + OSC_1 + OSC_1 +
	OSC_2 + OSC_2 + OSC_2 + OSC_3 + OSC_3 + OSC_1 + OSC_1 + OSC_1 +
	OSC_2 + OSC_2 + OSC_2 + OSC_3 + OSC_3 + OSC_1 + OSC_1 + OSC_1 +
	OSC_2 + OSC_2 + OSC_2 + OSC_3 + OSC_3 + OSC_1 + OSC_1 + OSC_1 +
	OSC_2 + OSC_2 + OSC_2 + OSC_3 + OSC_3 + OSC_1 + OSC_1 + OSC_1 +
	OSC_2 + OSC_2 + OSC_2 + OSC_3 + OSC_3 + OSC_1 + OSC_1 + OSC_1 +
	OSC_2 + OSC_2 + OSC_2 + OSC_3 + OSC_3 + OSC_1 + OSC_1 + OSC_1 +
	OSC_2 + EDROP + OSC_2 + OSC_2 + EDROP + ORBIT + EDROP + ORBIT;

	public void run() {
		setAdjustGunForRobotTurn(true);
		// Infinite distance keeps setAhead from ever completing; flipping its sign reverses
		// direction.
		moveDistance = Double.POSITIVE_INFINITY;
		setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
	}

	public void onScannedRobot(ScannedRobotEvent scan) {
	
		int distance;
		double latVel;
		double firePower;

		//Orbit the enemy, drifting toward or away from ORBIT_DISTANCE depending on our velocity
		setTurnRightRadians(Math.cos(scan.getBearingRadians()
			+ (ORBIT_DISTANCE - (distance = (int) scan.getDistance())) * (getVelocity() / DISTANCE_FACTOR)));

		//Absolute bearing to the enemy
		double absBearing = scan.getBearingRadians() + getHeadingRadians();

		//Lateral velocity
		latVel = scan.getVelocity() * Math.sin(scan.getHeadingRadians() - absBearing);

		//Averaged lateral velocity, weighted with the value at the last shot
		movingLatVel = (AVERAGE_FACTOR * movingLatVel + latVel + fireLatVel)/(AVERAGE_FACTOR + 2);

		//Turn the gun to the correct angle.
		setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing - getGunHeadingRadians()
			+ movingLatVel/(Rules.getBulletSpeed(
			firePower = Math.min(BULLET_POWER + ANTIRAM_FACTOR / distance, enemyEnergy / 4)))));

		//Fire only if we have more energy than the shot costs.
		if (getEnergy() > firePower && setFireBullet(firePower) != null) {
			// Recorded only when a bullet actually fired, so the average keeps weighting the last
			// shot.
			fireLatVel = latVel;
		}

		//Set the correct distance
		setAhead(moveDistance);

		//Reverse direction depending on the current move mode and the enemy's energy drop;
		//the char cast wraps negative values around to large ones
		if ((char) (MV_TABLE.charAt(moveMode) * Math.random() + (enemyEnergy - 1 - (enemyEnergy = scan.getEnergy()))) < 4) {
			onHitWall(null);
		}

		// Turning back by the remaining amount reverses the sweep each scan, keeping the radar on
		// the enemy.
		setTurnRadarLeft(getRadarTurnRemaining());
	}

	//Reverse direction when we hit the wall or the movement check triggers.

	public void onHitWall(HitWallEvent event) {
		moveDistance = -moveDistance;
	}

	public void onDeath(DeathEvent e) {
		// Static, so the next table entry, after the last the first, is used in the following round.
		moveMode = (moveMode + 1) % MV_TABLE.length();
	}
}
