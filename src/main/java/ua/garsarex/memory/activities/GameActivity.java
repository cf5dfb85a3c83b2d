package ua.garsarex.memory.activities;

public class GameActivity extends SocialActivity {

	public static float animSpeedFactor = 1f;
}
