/*
 * Interactive Swing view of a BranchNode tree over the unit square, drawing each branch's extent
 * as a rectangle split into four. Moving the mouse marks the nearest leaf red. Dragging from a
 * press draws a circle and marks every leaf inside it red. A click adds a point, a right click
 * removes the nearest leaf, a right-drag release removes every leaf in the circle, and the button
 * adds 1000 random points. Leaves added by clicks or the button record themselves in touchedLeaves
 * whenever their point is read, so leaves a query examined show yellow. Every event updates
 * pressPoint, currPoint or the tree and then repaints, and paintComponent reruns the queries from
 * that state.
 */
package org.valvirel.pso.test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.valvirel.pso.BranchNode;
import org.valvirel.pso.LeafNode;
import org.valvirel.pso.NearestPointQuery;
import org.valvirel.pso.Range;
import org.valvirel.pso.SwarmDisplay2D;
import org.valvirel.pso.TreeNode;
import org.valvirel.pso.VectorMath;

public class TreeDisplay extends JPanel implements MouseListener,MouseMotionListener, ActionListener
{
    /**
     * Data space of the tree; SwarmDisplay2D.convert maps between it and the panel's pixel ranges.
     */
    private Range[] dataRange = new Range[] { new Range(0,1),
                                              new Range(0,1) };
    
    private BranchNode rootNode = new BranchNode(dataRange);
    /**
     * Set only between a press and the next release; while set, paintComponent switches to radius
     * mode.
     */
    private Point pressPoint = null;
    /**
     * Last mouse position; null until the first move or drag, and while null no query runs.
     */
    private Point currPoint;
    /**
     * Filled by RecordingLeafNode.getPoint and cleared before each query in paintComponent.
     */
    private HashSet<LeafNode> touchedLeaves = new HashSet<LeafNode>();
    
    public TreeDisplay()
    {
        addMouseListener(this);
        addMouseMotionListener(this);
        
        double[] point = new double[] { 0.5,
                                        0.5 };

        // The same array is added twice, so the tree starts with two coincident points at the
        // centre.
        rootNode.add(point);
        rootNode.add(point);
    }
    
    public void paintComponent(final Graphics g)
    {
        super.paintComponent(g);
        
        // Rebuilt on every paint so the mapping follows the panel's current size.
        Range[] visualArea = new Range[] { new Range(0,getWidth()),
                                           new Range(0,getHeight()) };
        
        // The grid is drawn first so the leaf dots paint over it.
        paint(g, visualArea, rootNode);
        
        Set<LeafNode> blueNodes = rootNode.getAllLeafNodes();
        Set<LeafNode> yellowNodes = new HashSet<LeafNode>();
        Set<LeafNode> redNodes = new HashSet<LeafNode>();
        
        if (currPoint != null)
        {
            double[] dCPoint = SwarmDisplay2D.convert(visualArea,
                                                      new double[] { currPoint.getX(),
                                                                     currPoint.getY() },
                                                      dataRange); 
            
            // Cleared here, after getAllLeafNodes and the grid drawing, so only reads made by the
            // coming query count as touched.
            touchedLeaves.clear();
            
            if (pressPoint != null)
            {
                double[] dPPoint = SwarmDisplay2D.convert(visualArea,
                                                          new double[] { pressPoint.getX(),
                                                                         pressPoint.getY() },
                                                          dataRange);
                
                double radius = VectorMath.length(VectorMath.subtract(dPPoint, 
                                                                       new double[][] { dCPoint }));
                
                // Draw a circle of the given radius at the given point
                double[] circTopLeft = SwarmDisplay2D.convert(dataRange,
                                                              new double[] { dPPoint[0]-radius,
                                                                             dPPoint[1]-radius },
                                                              visualArea);
                double[] circBottomRight = SwarmDisplay2D.convert(dataRange,
                                                                  new double[] { dPPoint[0]+radius,
                                                                                 dPPoint[1]+radius },
                                                                  visualArea);
                
                // drawOval takes a bounding box, so the circle's size is the pixel distance
                // between its converted corners.
                double[] circSize = new double[] { circBottomRight[0]-circTopLeft[0],
                                                   circBottomRight[1]-circTopLeft[1]};
                
                g.setColor(Color.RED);
                g.drawOval((int)circTopLeft[0], (int)circTopLeft[1], (int)circSize[0], (int)circSize[1]);         
                
                long start = System.currentTimeMillis();
                redNodes = rootNode.getAllLeafNodesNear(dPPoint, radius);
                System.out.println("Finding: "+(System.currentTimeMillis()-start)+"ms ("+redNodes.size()+" node(s) found)");
                // Copied right away because painting leaves later calls getPoint, which would add
                // every drawn RecordingLeafNode to touchedLeaves.
                yellowNodes = new LinkedHashSet<LeafNode>(touchedLeaves);
            }
            else
            {
                // No press is active, so only the nearest leaf to the cursor is wanted.
                NearestPointQuery query = new NearestPointQuery(dCPoint,rootNode);
                
                yellowNodes = new LinkedHashSet<LeafNode>(touchedLeaves);
                
                // Get the first (nearest) result, if there is one
                if (query.hasNext())
                    redNodes.add(query.next());
            }
        }
        
        // Each leaf is drawn in the highest of red, yellow and blue it belongs to. Red is painted
        // last, so it also covers a red leaf still left in the blue set.
        blueNodes.removeAll(yellowNodes);
        yellowNodes.removeAll(redNodes);
        
        g.setColor(Color.BLUE);
        for (LeafNode currNode : blueNodes)
            paint(g, visualArea, currNode);
        
        g.setColor(Color.YELLOW);
        for (LeafNode currNode : yellowNodes)
            paint(g, visualArea, currNode);
        
        g.setColor(Color.RED);
        for (LeafNode currNode : redNodes)
            paint(g, visualArea, currNode);
    }
    
    /**
     * A 7-pixel dot centred on the leaf; calling getPoint also makes a RecordingLeafNode record
     * itself.
     */
    public void paint(Graphics g, final Range[] visualArea, final LeafNode node)
    {
        double[] point = SwarmDisplay2D.convert(dataRange, node.getPoint(), visualArea);
        
        g.fillOval((int)point[0]-3, (int)point[1]-3, 7, 7);
    }
    
    /**
     * Draws the node's extent and its two midlines, then recurses into child indices 0 to 3 that
     * are branches; leaf children are drawn elsewhere.
     */
    public void paint(final Graphics g, final Range[] visualArea, final BranchNode node)
    {
        Range[] dataArea = node.getExtents();
        
        double[] tlData = new double[] { dataArea[0].getMin(), dataArea[1].getMin() };
        double[] brData = new double[] { dataArea[0].getMax(), dataArea[1].getMax() };
        
        double[] topLeft = SwarmDisplay2D.convert(dataRange,
                                                  tlData,
                                                  visualArea);
        
        double[] bottomRight = SwarmDisplay2D.convert(dataRange,
                                                      brData,
                                                      visualArea);

        double[] middle = new double[] { (topLeft[0] + bottomRight[0])/2.0,
                                         (topLeft[1] + bottomRight[1])/2.0 };
                
        g.setColor(Color.GREEN);
        
        g.drawRect((int)topLeft[0], (int)topLeft[1], (int)(bottomRight[0]-topLeft[0]), (int)(bottomRight[1]-topLeft[1]));
        g.drawLine((int)middle[0], (int)topLeft[1], (int)middle[0], (int)bottomRight[1]);
        g.drawLine((int)topLeft[0], (int)middle[1], (int)bottomRight[0], (int)middle[1]);
        
        for (int i=0; i<4; i++)
        {
            TreeNode currNode = node.getChild(i);
            
            if (currNode instanceof BranchNode)
                paint(g, visualArea, (BranchNode)currNode);
        }
    }
    
    /**
     * The panel takes the centre of a 400×400 frame and also listens to the button at the bottom.
     */
    public static void main(String[] args)
    {
        TreeDisplay treeDisplay = new TreeDisplay();
        
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        frame.getContentPane().setLayout(new BorderLayout());
        
        frame.getContentPane().add(treeDisplay,BorderLayout.CENTER);
        
        JButton button = new JButton("Add points");
        frame.getContentPane().add(button,BorderLayout.SOUTH);
        
        button.addActionListener(treeDisplay);
        
        frame.setSize(new Dimension(400,400));
        frame.setVisible(true);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        Range[] visualArea = new Range[] { new Range(0,getWidth()),
                                           new Range(0,getHeight()) };
        
        double[] point = new double[] { e.getPoint().x,
                                        e.getPoint().y };
        
        // BUTTON3 removes the leaf nearest the click; any other button adds a point.
        if (e.getButton() == MouseEvent.BUTTON3)
        {
            NearestPointQuery query = new NearestPointQuery(SwarmDisplay2D.convert(visualArea,
                                                                                   point,
                                                                                   dataRange), 
                                                            rootNode);
            if (query.hasNext())
            {
                LeafNode nearestNode = query.next();
                
                // The leaf is detached through its own parent, not through the root.
                nearestNode.getParent().remove(nearestNode);
            }
        }
        else
        {
            // Add a new point at this location
            RecordingLeafNode node = new RecordingLeafNode(SwarmDisplay2D.convert(visualArea,
                                                                                  point,
                                                                                  dataRange));
            // A RecordingLeafNode, so later queries that read it mark it yellow.
            rootNode.add(node);
        }
        
        repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {}

    @Override
    public void mouseExited(MouseEvent e)
    {}

    /**
     * Every release clears pressPoint, which returns paintComponent to nearest-point mode; only a
     * right release with both points set deletes.
     */
    @Override
    public void mouseReleased(MouseEvent e)
    {
        // If it's right click we have a special remove event to care about
        if (e.getButton() == MouseEvent.BUTTON3 &&
            currPoint != null && pressPoint != null)
        {
            Range[] visualArea = new Range[] { new Range(0,getWidth()),
                                               new Range(0,getHeight()) };
            
            double[] dCPoint = SwarmDisplay2D.convert(visualArea,
                                                      new double[] { currPoint.getX(),
                                                                     currPoint.getY() },
                                                      dataRange);
            double[] dPPoint = SwarmDisplay2D.convert(visualArea,
                                                      new double[] { pressPoint.getX(),
                                                                     pressPoint.getY() },
                                                      dataRange);
            
            double radius = VectorMath.length(VectorMath.subtract(dPPoint, 
                                                                   new double[][] { dCPoint }));
            
            // Each leaf within the drag circle is removed through its parent.
            for (LeafNode currNode : rootNode.getAllLeafNodesNear(dPPoint, radius))
                currNode.getParent().remove(currNode);
        }
        
        pressPoint = null;
        
        repaint();
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        // Records only the press; the circle appears on the next drag repaint.
        pressPoint = e.getPoint();
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        // During a drag pressPoint is set, so the repaint shows the radius circle from the press
        // point to here.
        currPoint = e.getPoint();
        
        repaint();
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        currPoint = e.getPoint();
        
        repaint();
    }
    
    /**
     * A non-static inner class, so it can reach the panel's touchedLeaves. Every getPoint call,
     * from tree queries or from painting, adds this leaf to that set.
     */
    private class RecordingLeafNode extends LeafNode
    {
        public RecordingLeafNode(final double[] point)
        {
            super(point);
        }
        
        public double[] getPoint()
        {
            touchedLeaves.add(this);
            return super.getPoint();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        long start = System.currentTimeMillis();
        // Each of the 1000 points is random in the unit square and recorded as a
        // RecordingLeafNode.
        for (int i=0; i<1000; i++)
        {
            RecordingLeafNode node = new RecordingLeafNode(new double[] { Math.random(), Math.random() });
            
            rootNode.add(node);
        }
        System.out.println("Adding 1000 nodes: "+(System.currentTimeMillis()-start)+"ms");
        
        repaint();
    }    
}
