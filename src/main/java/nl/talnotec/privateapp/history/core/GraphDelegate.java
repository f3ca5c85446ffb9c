/*
 * Contract for building a chart from history data through a builder, with a listener told when
 * loading has finished.
 */
package nl.talnotec.privateapp.history.core;

import nl.talnotec.privateapp.core.HistoryData;

public interface GraphDelegate {

    public void build(HistoryData data, boolean animate, FirebaseChartBuilder builder, GraphDelegateListener listener);

    static abstract class GraphDelegateListener{
        public abstract void onFinishedLoading();
    }
}
