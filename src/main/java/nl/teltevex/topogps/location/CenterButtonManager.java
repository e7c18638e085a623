/*
 * Drives a three-state center button (normal, center, rotate) from the auto-center and auto-rotate
 * flags of a MapViewPositionManager. The constructor registers this object as the manager's
 * listener, and both flag-change callbacks redraw the button icon through the dashboard's
 * controller view. destroy() must be called to detach it. No state is stored here: the button
 * state is read back from the manager every time. Each push moves the state along NORMAL → CENTER
 * → ROTATE → CENTER.
 */
package nl.teltevex.topogps.location;

import nl.teltevex.topogps.main.screen.addons.dashboard.Dashboard;
import nl.teltevex.topogps.mapviewmanager.MapViewPositionManager;
import nl.teltevex.topogps.mapviewmanager.MapViewPositionManagerAutoCenterAndRotateListener;

public class CenterButtonManager implements MapViewPositionManagerAutoCenterAndRotateListener
{
	private Dashboard dashboard;
	private MapViewPositionManager positionManager;

	/**
	 * CenterButtonManager controls the center button. Three states: normal (auto-center and auto-rotate off),
	 * center (auto-center on), rotate (auto-center and auto-rotate on).
	 */
	public CenterButtonManager(Dashboard dashboard, MapViewPositionManager positionManager)
	{
		this.dashboard = dashboard;
		this.positionManager = positionManager;
		positionManager.setAutoCenterAndRotateListener(this);
		// No flag-change callback has fired yet, so the icon is synced once by hand here.
		updateCenterButton();
	}

	public void destroy()
	{
		positionManager.setAutoCenterAndRotateListener(null);
	}

	public enum CenterButtonState
	{
		NORMAL, CENTER, ROTATE
	}

	public CenterButtonState getCenterButtonState()
	{
		// Auto-rotate is only checked when auto-center is on, so rotation without centering reads
		// as NORMAL.
		if ( positionManager.isAutoCenterOnLocation())
		{
			if ( positionManager.isAutoRotateToDirection())
			{
				return CenterButtonState.ROTATE;
			}
			else
			{
				return CenterButtonState.CENTER;
			}
		}
		else
		{
			return CenterButtonState.NORMAL;
		}
	}

	public void centerButtonPushed()
	{
		switch ( getCenterButtonState())
		{
			// A push never returns to NORMAL: ROTATE falls back to CENTER.
			case NORMAL:
				setCenterButtonStateCenter();
				break;
			case CENTER:
				setCenterButtonStateRotate();
				break;
			case ROTATE:
				setCenterButtonStateCenter();
				break;
			default: // should not happen
				setCenterButtonStateCenter();
				break;
		}
	}

	public void setCenterButtonStateCenter()
	{
		positionManager.setAutoCenterOnLocation( true );
		// Rotation is switched off only when it is on, so a plain NORMAL → CENTER push makes one
		// manager call.
		if ( positionManager.isAutoRotateToDirection())
		{
			positionManager.setAutoRotateToDirection( false,  true,  0 );
		}
	}

	public void setCenterButtonStateRotate()
	{
		// The last argument is the dashboard height minus its vertical translation, rounded, e.g.
		// 300 − 120 = 180.
		positionManager.setAutoRotateToDirection( true,  true, Math.round( dashboard.getHeight() - dashboard.getTranslationY()));
	}

	/**
	 * CENTER maps to 3, ROTATE to 2 and NORMAL to 1.
	 */
	private int getCenterButtonIconTypeWithState( CenterButtonState state)
	{
		switch ( state )
		{
			case CENTER:
				return 3;
			case ROTATE:
				return 2;
			default:
				return 1;
		}
	}

	public void updateCenterButton()
	{
		int centerButtonIconTypeWithState = getCenterButtonIconTypeWithState(
				getCenterButtonState());

		dashboard.getControllerView().setCenterButtonIconType( centerButtonIconTypeWithState );
	}

	@Override
	public void mapViewManagerDidSetAutoCenterOnLocation( boolean on ) { updateCenterButton(); }

	@Override
	public void mapViewManagerDidSetAutoRotateToDirection( boolean on ) { updateCenterButton(); }
}
