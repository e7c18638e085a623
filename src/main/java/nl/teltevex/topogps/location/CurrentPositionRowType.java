/*
 * Lists the rows of the current-position table, each with a fixed raw integer and a label string
 * resource. getLabel resolves the ID from getLabelResourceID against the Resources it is given.
 */
package nl.teltevex.topogps.location;

import android.content.res.Resources;

import nl.teltevex.topo.gps.R;

public enum CurrentPositionRowType
{
	COORDINATES(0),
	ADDRESS(1),
	LOCATION_ACCURACY(2),
	ALTITUDE(3),
	SPEED(4),
	COURSE(5),
	HEADING(6),
	TIMESTAMP(7),
	DECLINATION(8);

	/**
	 * The raw values match declaration order (0 to 8), but they are set explicitly, so reordering
	 * the constants does not change them.
	 */
	private final int rawValue;

	CurrentPositionRowType( int rawValue )
	{
		this.rawValue = rawValue;
	}

	public int getRawValue() { return rawValue; }

	public String getLabel( Resources resources )
	{
		return resources.getString( getLabelResourceID() );
	}

	public int getLabelResourceID()
	{
		switch (this)
		{
			case COORDINATES:
				return R.string.general_Coordinates;
			case ADDRESS:
				return R.string.general_Address;
			case LOCATION_ACCURACY:
				return R.string.positionMarkerInfo_accuracy;
			case ALTITUDE:
				return R.string.positionMarkerInfo_altitude;
			case SPEED:
				return R.string.positionMarkerInfo_speed;
			case COURSE:
				return R.string.positionMarkerInfo_course;
			case HEADING:
				return R.string.positionMarkerInfo_deviceHeading;
			case TIMESTAMP:
				return R.string.positionMarkerInfo_timestamp;
			case DECLINATION:
				return R.string.positionMarkerInfo_declination;
			default:
				// Every constant has its own case, so only a constant added without a case gets
				// here. Passing -1 to getLabel's getString would then fail.
				return -1;
		}
	}
}
