/*
 * Turns each track point into one CSV line through getHeightMapData, measured against the first
 * two targets as start and finish.
 */
import java.util.Vector;

public class HeightAnalysis {

    private Vector<TrackPoint> m_pTrackPoints;
    private Vector<Target> m_pTargets;

    public HeightAnalysis(Vector<TrackPoint> trackPoints, Vector<Target> targets) throws Exception {
        m_pTrackPoints = trackPoints;
        m_pTargets = targets;
    }


    public Vector<String> getCsvData() {
        Vector<String> csvData = new Vector<String>();

        int trackPointSize = m_pTrackPoints.size();
        // Needs at least two targets; with fewer, Vector.get throws
        // ArrayIndexOutOfBoundsException.
        Target startTarget = m_pTargets.get(0);
        Target finishTarget = m_pTargets.get(1);

        for (int i = 0; i < trackPointSize; i++) {
            TrackPoint trackPoint = m_pTrackPoints.get(i);
            String heightMapData = trackPoint.getHeightMapData(startTarget, finishTarget);
            csvData.add(heightMapData);
        }

        return csvData;
    }


}
