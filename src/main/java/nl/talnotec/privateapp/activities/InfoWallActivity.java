/*
 * Info wall screen that hosts two InfoWallFragment instances, one in a left and one in a right
 * container, below the activity's toolbar.
 */
package nl.talnotec.privateapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.AppActivity;
import nl.talnotec.privateapp.info.fragments.InfoWallFragment;

public class InfoWallActivity extends AppActivity {

	ViewHolder viewHolder;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_infowall );
		viewHolder = new ViewHolder();
		// ViewHolder is created only after setContentView, because its field initializers look up
		// the views.
		viewHolder.actionBar = loadActionbar( viewHolder.toolbar, true );
		loadUI( savedInstanceState );
	}

	public void loadUI( Bundle savedInstanceState ) {
		// Instance 1 goes left and instance 2 goes right, under the tags "infowall-left" and
		// "infowall-right". After a recreation the fragment manager has restored both.
		if ( savedInstanceState != null ) return;
		getSupportFragmentManager().beginTransaction().add( R.id.fragmentContainerLeft, InfoWallFragment.getInstance( InfoWallFragment.CONTEXT_LEFT ), "infowall-left" )
				.add( R.id.fragmentContainerRight, InfoWallFragment.getInstance( InfoWallFragment.CONTEXT_RIGHT ), "infowall-right" ).commit();
	}

	/**
	 * Holds views found by id at construction; the two containers are the same ids that loadUI
	 * adds the fragments to.
	 */
	class ViewHolder {
		ActionBar actionBar;
		Toolbar toolbar = findViewById( R.id.toolbar );
		LinearLayout fragmentContainerLeft = findViewById( R.id.fragmentContainerLeft );
		LinearLayout fragmentContainerRight = findViewById( R.id.fragmentContainerRight );
		View backgroundView = findViewById( R.id.windytv );

		public ViewHolder() {
		}
	}
}
