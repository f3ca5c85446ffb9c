/*
 * Extends the base history data with availability figures and their projections, filled either
 * from a JSON object or from a Firebase snapshot. Each source first lets the base class parse its
 * own fields, then adds the availability maps and the confirmed-values count. getData and
 * getProjectedData pick the map that a chart asks for by its type constant.
 */
package nl.talnotec.privateapp.core;

import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder;

public class HistoryData extends BaseHistoryData
{
    public HashMap<Integer, Float> availability;

    public HashMap<Integer, Float> cumulativeEnergyProduced;

    public HashMap<Integer, Float> projectedAvailability;

    public HashMap<Integer, Float> projectedProductionP50;
    public HashMap<Integer, Float> projectedProductionP75;
    public HashMap<Integer, Float> projectedProductionP90;

    /**
     * Only keys present in the JSON replace a field; a missing key leaves the earlier value, which
     * may be null.
     */
    @Override
    protected void processJSON( JSONObject json ) throws JSONException
    {
        super.processJSON( json );

        if ( json.has( "availability" ) )
        {
            availability = parseHashmap( json.getJSONObject( "availability" ) );
        }
        if ( json.has( "availability-projected-values" ) )
        {
            projectedAvailability = parseHashmap( json.getJSONObject( "availability-projected-values" ) );
        }

        if ( json.has( "confirmed-values-count" ) )
        {
            confirmedProductionCount = json.getInt( "confirmed-values-count" );
        }
    }

    @Override
    public HashMap<Integer, Float> getData( int type )
    {
        switch ( type )
        {
            case BaseFirebaseChartBuilder.TYPE_WINDSPEED:
                return windspeed;
            case BaseFirebaseChartBuilder.TYPE_AVAILABILITY:
                return availability;
            // Every type other than windspeed and availability, unknown ones included, falls back
            // to the production series.
            default:
                return production;
        }
    }

    /**
     * Same type mapping as getData, applied to the projected series.
     */
    @Override
    public HashMap<Integer, Float> getProjectedData( int type )
    {
        switch ( type )
        {
            case BaseFirebaseChartBuilder.TYPE_WINDSPEED:
                return projectedWindspeed;
            case BaseFirebaseChartBuilder.TYPE_AVAILABILITY:
                return projectedAvailability;
            default:
                return projectedProduction;
        }
    }

    @Override
    public void processDataSnapshot( DataSnapshot data )
    {
        super.processDataSnapshot( data );

        // The count is read only when present, because unboxing a missing Integer into the int
        // field would throw.
        if ( data.hasChild( "confirmed-values-count" ) )
        {
            confirmedProductionCount = data.child( "confirmed-values-count" ).getValue( Integer.class );
        }

        // Each series below is rebuilt from its child snapshot and replaces the previous map.
        if ( data.child( "windspeed" ) != null )
        {
            windspeed = parseHashmap( data.child( "windspeed" ) );
        }

        if ( data.child( "availability" ) != null )
        {
            availability = parseHashmap( data.child( "availability" ) );
        }

        if ( data.child( "windspeed-projected-values" ) != null )
        {
            projectedWindspeed = parseHashmap( data.child( "windspeed-projected-values" ) );
        }

        if ( data.child( "availability-projected-values" ) != null )
        {
            projectedAvailability = parseHashmap( data.child( "availability-projected-values" ) );
        }


    }

}
