/*
 * Positions a graph's cells in two steps inside a single model update. When move is set, it shifts
 * all child vertices together so their combined bounding box is centred in a frame of the given
 * size. It then spreads out each group of edges that join the same pair of visible terminals, in
 * either direction. execute gets the groups from findParallels, which keys edges by getEdgeId, and
 * passes each group of two or more to layout. layout gives a loop edge one bend point through
 * route and gives other edges two bend points computed by findPoint.
 */
import com.mxgraph.layout.mxGraphLayout;
import com.mxgraph.model.mxCellPath;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxICell;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.util.mxPoint;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxGraphView;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NetworkLayout extends mxGraphLayout {

    /**
     * Distance in graph units between neighbouring parallel edges, and between successive bend
     * points of loops on one vertex.
     */
    protected int spacing;
    protected double frameheight;
    protected double framewidth;
    protected boolean move = true;

    public NetworkLayout(mxGraph graph, int spacing, double framewidth, double frameheight, boolean move) {
            super(graph);
        this.spacing = spacing;
        this.frameheight = frameheight;
        this.framewidth = framewidth;
        this.move = move;
    }

    public void execute(Object parent) {
        Map<String, List<Object>> lookup = findParallels(parent);

        graph.getModel().beginUpdate();
        try {
            if(move) {
              Object[] vertices = graph.getChildVertices(parent);
              // Starts at the largest x and y with zero size, so the first pass finds the smallest
              // left and top, and the second pass grows width and height out to the furthest right
              // and bottom edges.
              Rectangle2D.Double bound = new Rectangle2D.Double(Double.MAX_VALUE, Double.MAX_VALUE, 0, 0);
              for(int i=0; i<vertices.length; i++) {
                 mxRectangle rect = graph.getCellBounds(vertices[i], false, true);
                 if(rect.getX() < bound.getX())
                   bound.x = rect.getX();
                 if(rect.getY() < bound.getY())
                   bound.y = rect.getY();
              }
              for(int i=0; i<vertices.length; i++) {
                 mxRectangle rect = graph.getCellBounds(vertices[i], false, true);
                 if(rect.getY()+rect.getHeight() > bound.getHeight()+bound.getY())
                   bound.height = rect.getY()+rect.getHeight()-bound.getY();
                 if(rect.getX()+rect.getWidth() > bound.getWidth()+bound.getX())
                   bound.width = rect.getX()+rect.getWidth()-bound.getX();
              }
              // From here bound.x and bound.y hold the move offsets, not coordinates: content
              // larger than the frame is moved to 0, otherwise it is centred; e.g. frameheight
              // 600, height 200, top 50 gives 150, so the top lands at 200. Horizontally 100 more
              // is taken off, so framewidth 800, width 300, left 40 gives 110.
              if(bound.getHeight() > frameheight)
                bound.y *= -1;
              else
                bound.y = ((frameheight-bound.getHeight())/2)-0-bound.y;
              if(bound.getWidth() > framewidth-37.5)
                bound.x *= -1;
              else
                bound.x = ((framewidth-bound.getWidth())/2)-100-bound.x;

              graph.moveCells(vertices, bound.x, bound.y);
            }

            Iterator<List<Object>> it = lookup.values().iterator();

            while (it.hasNext()) {
                List<Object> parallels = it.next();

                if (parallels.size() > 1) {
                    layout(parallels);
                }
            }
        } finally {
            graph.getModel().endUpdate();
        }
    }

    /**
     * Children that isEdgeIgnored rejects, or whose two visible terminals are not both cells, get
     * no key and are left out of every group.
     */
    protected Map<String, List<Object>> findParallels(Object parent) {
        Map<String, List<Object>> lookup = new Hashtable<String, List<Object>>();
        mxIGraphModel model = graph.getModel();
        int childCount = model.getChildCount(parent);

        for (int i = 0; i < childCount; i++) {
            Object child = model.getChildAt(parent, i);

            if (!isEdgeIgnored(child)) {
                String id = getEdgeId(child);

                if (id != null) {
                    if (!lookup.containsKey(id))
                        lookup.put(id, new ArrayList<Object>());

                    lookup.get(id).add(child);
                }
            }
        }

        return lookup;
    }

    protected String getEdgeId(Object edge) {
        mxGraphView view = graph.getView();

        mxCellState state = view.getState(edge);

        Object src = (state != null) ? state.getVisibleTerminal(true) : view
                .getVisibleTerminal(edge, true);
        Object trg = (state != null) ? state.getVisibleTerminal(false) : view
                .getVisibleTerminal(edge, false);

        if (src instanceof mxICell && trg instanceof mxICell) {
            String srcId = mxCellPath.create((mxICell) src);
            String trgId = mxCellPath.create((mxICell) trg);

            // Putting the smaller cell path first gives A to B and B to A the same key, e.g. "0.2"
            // and "0.1" both give "0.1-0.2".
            return (srcId.compareTo(trgId) > 0) ? trgId + "-" + srcId : srcId
                    + "-" + trgId;
        }

        return null;
    }

    protected void layout(List<Object> parallels) {
        Object edge = parallels.get(0);
        mxIGraphModel model = graph.getModel();
        mxGeometry src = model.getGeometry(model.getTerminal(edge, true));
        mxGeometry trg = model.getGeometry(model.getTerminal(edge, false));

        // Both ends share one geometry object, so each edge gets a single bend point, vertically
        // centred on the vertex and spacing, then twice spacing and so on, right of its right
        // side.
        if (src == trg) {
            double x0 = src.getX() + src.getWidth() + spacing;
            double y0 = src.getY() + src.getHeight() / 2;

            for (int i = 0; i < parallels.size(); i++) {
                route(parallels.get(i), x0, y0);
                x0 += spacing;
            }
        } else if (src != null && trg != null) {
            // Routes using parallel edges
            double[] p1 = findPoint(src, trg, 2.5, spacing, parallels.size());
            // p1 lies 1/2.5, or 40 percent, of the way along the line between centres and p2 about
            // 60 percent; edges at odd indexes list the two points in the opposite order.
            double[] p2 = findPoint(src, trg, 1.666666666666666, spacing, parallels.size());

            for (int i = 0; i < parallels.size(); i++) {
                if ( (i % 2) == 1) {
                  setEdgePoints(parallels.get(i),
                              Arrays.asList( new mxPoint(p2[0], p2[1]),
                                            new mxPoint(p1[0], p1[1])));
                }
                else {

                setEdgePoints(parallels.get(i),
                              Arrays.asList( new mxPoint(p1[0], p1[1]),
                                            new mxPoint(p2[0], p2[1])));
                }

                // Each step moves both points one spacing sideways along the perpendicular, and
                // findPoint has already moved the starting points back by half the group's width,
                // so the group stays centred on the line.
                p1[0] -= p1[2];
                p1[1] += p1[3];
                p2[0] -= p2[2];
                p2[1] += p2[3];
            }
        }
    }

    /**
     * Finds a control point at 1/factor of the way from the centre of src to
     * the centre of trg, shifted sideways so that parsize parallel edges spaced
     * by spacing are centred on the connecting line. Returns the point followed
     * by the per-edge offset: { x, y, nx, ny }.
     */
    public double[] findPoint(mxGeometry src, mxGeometry trg, double factor, int spacing, int parsize ) {
        double scx = src.getX() + src.getWidth() / 2.0;
        double scy = src.getY() + src.getHeight() / 2.0;
        double tcx = trg.getX() + trg.getWidth() / 2.0;
        double tcy = trg.getY() + trg.getHeight() / 2.0;
        double dx = tcx - scx;
        double dy = tcy - scy;
        double len = Math.sqrt(dx*dx + dy*dy);
        double x0 = scx + dx / factor;
        double y0 = scy + dy / factor;
        // (nx, ny) has length spacing and is perpendicular to the line between centres. Example:
        // centres (0,0) and (100,0), factor 2.5, spacing 10, three edges: x0 is 40, ny is 10 and
        // y0 becomes -10, so layout places the edges at y -10, 0 and 10.
        double nx = dy*spacing / len;
        double ny = dx*spacing / len;
        x0 += nx*(parsize-1)/2.0;
        y0 -= ny*(parsize-1)/2.0;
        double[] out =  { x0, y0, nx, ny };
        return out;
    }

    /**
     * Edges that the graph reports as not movable keep their existing points.
     */
    protected void route(Object edge, mxPoint point) {
        if (graph.isCellMovable(edge))
            setEdgePoints(edge, Arrays.asList(point));
    }

    protected void route(Object edge, double x, double y) {
        if (graph.isCellMovable(edge))
            setEdgePoints(edge, Arrays.asList(new mxPoint(x, y)));
    }
}
