/*
 * Benchmarks a BranchNode tree against brute-force scans over random 2-D points and checks that
 * both give the same answers. main builds a 2000-point tree in the unit square and runs one radius
 * query. It then drops the shared static tree and point array and prints heap use before and after
 * a garbage-collection request, and finally runs testAccuracy. The static rootNode and points
 * fields are shared state: treeFindNear must follow treeInit, and origFindNear must follow
 * origInit. testAccuracy uses its own local tree and points, compares them with a full pairwise
 * distance matrix, and prints timings plus PASSED or FAIL lines.
 */
package org.valvirel.pso.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.valvirel.pso.BranchNode;
import org.valvirel.pso.LeafNode;
import org.valvirel.pso.NearestPointQuery;
import org.valvirel.pso.Range;
import org.valvirel.pso.VectorMath;

/**
 * Test out a tree.
 */
public class TestTree
{
    /**
     * Extent of the shared tree; the Math.random coordinates used with it always fall in [0,1) on
     * both axes.
     */
    static Range[] dataRange = new Range[] { new Range(0, 1),
                                             new Range(0, 1) };
    
    /**
     * Built by treeInit and queried by treeFindNear; main nulls it before the memory readings.
     */
    static BranchNode rootNode;
    /**
     * Filled by origInit and scanned linearly by origFindNear.
     */
    static double[][] points;
    
    public static void main(final String[] args)
    {
        treeInit(2000);
        treeFindNear();
        
        // Clearing both static references leaves the tree and arrays unreachable, so the second
        // reading after System.gc can show them reclaimed.
        rootNode = null;
        points = null;
        Runtime runtime;
        runtime = Runtime.getRuntime();
        // Used heap in bytes is total minus free.
        System.out.println(runtime.totalMemory()-runtime.freeMemory());
        System.gc();
        System.out.println(runtime.totalMemory()-runtime.freeMemory());
        
        testAccuracy();
    }
    
    /**
     * Sizes double 1, 2, 4 … 32768, since 65536 exceeds 50000. For each size, 50 rounds rebuild
     * both structures with i fresh random points and make i lookups with each. The sums divided by
     * 50 give per-round averages in milliseconds.
     */
    public static void testTimings()
    {
        for (int i=1; i<=50000; i*=2)
        {
            System.out.println("=== "+i+"===");
            long treeCulmInit = 0;
            long treeCulmFind = 0;
            long origCulmInit = 0;
            long origCulmFind = 0;
            for (int runs=1; runs<=50; runs++)
            {
                treeCulmInit += treeInit(i);
                origCulmInit += origInit(i);
                
                for (int j=0; j<i; j++)
                {
                    treeCulmFind += treeFindNear();
                    origCulmFind += origFindNear();
                }
            }
            // Integer division truncates, and single lookups often measure 0 ms at millisecond
            // granularity, so small sizes can report 0.
            treeCulmInit /= 50;
            treeCulmFind /= 50;
            origCulmInit /= 50;
            origCulmFind /= 50;
            System.out.println("Tree: init: "+treeCulmInit+"ms find: "+treeCulmFind+"ms");
            System.out.println("Orig: init: "+origCulmInit+"ms find: "+origCulmFind+"ms");
        }
    }
    
    /**
     * The parameter shadows the static points field; only the tree is rebuilt, and the timing
     * covers the adds, not the root construction.
     */
    public static long treeInit(final int points)
    {
        rootNode = new BranchNode(dataRange);
        
        long start = System.currentTimeMillis();
        
        for (int i=0; i<points; i++)
        {
            rootNode.add(new double[] { Math.random(), Math.random() } );
        }
        
        return System.currentTimeMillis()-start;
    }
    
    /**
     * Fixed query centred at (0.4, 0.4) with radius 0.01; the result is discarded and only the
     * elapsed time is returned.
     */
    public static long treeFindNear()
    {
        long start = System.currentTimeMillis();
    
        rootNode.getAllLeafNodesNear(new double[] { 0.4, 0.4}, 0.01);

        
        return System.currentTimeMillis()-start;
    }
    
    /**
     * Brute-force baseline: replaces the static array with numPoints new random points; nothing is
     * indexed.
     */
    public static long origInit(final int numPoints)
    {
        long start = System.currentTimeMillis();
        
        points = new double[numPoints][];
        for (int i=0; i<numPoints; i++)
        {
            points[i]  =new double[] { Math.random(),Math.random() };
        }
        return System.currentTimeMillis()-start;        
    }
    
    public static long origFindNear()
    {
        long start = System.currentTimeMillis();
        
        LinkedHashSet<double[]> result = new LinkedHashSet<double[]>();
        double[] location = new double[] { 0.4, 0.4 };
        
        for (int i=0; i<points.length; i++)
        {
            // Strict less-than, so a point at distance exactly 0.01 is excluded, and every point
            // is checked on every call.
            if (VectorMath.length(VectorMath.subtract(points[i], new double[][] { location } )) < 0.01)
            {
                result.add(points[i]);
            }
        }
        return System.currentTimeMillis()-start;
    }
    
    /**
     * Runs both methods on the same 800 points in [-5,5)². It checks that the tree's second
     * nearest-point result matches the matrix's closest other point, and that its radius-1 result
     * matches the matrix's set.
     */
    public static void testAccuracy()
    {
        final int NUM_POINTS = 800;
        // An int, so it widens to 1.0 when passed to getAllLeafNodesNear.
        final int RADIUS = 1;
        
        double[][] points = new double[NUM_POINTS][];
        
        // data for old method
        double[][] distances = new double[points.length][points.length];
        int[] oldClosest = new int[points.length];
        ArrayList<Set<Integer>> oldWithinRadius = new ArrayList<Set<Integer>>();
        
        // data for new method
        LeafNode[] newClosest = new LeafNode[points.length];
        ArrayList<Set<LeafNode>> newWithinRadius = new ArrayList<Set<LeafNode>>();
        
        // Control as much variance as possible by using the exact same points in the old and new test
        for (int i=0; i<points.length; i++)
        {
            // Range [-5,5) on each axis, matching the tree extent built below.
            points[i] = new double[] { Math.random()*10.0-5.0,
                                       Math.random()*10.0-5.0 };
        }

        // Original distance test
        long oldStart = System.currentTimeMillis();
        
        // Only pairs with j greater than i are computed, each stored symmetrically; the diagonal
        // stays 0.0 from array initialisation.
        for (int i=0; i<distances.length; i++)
        {
            for (int j=i+1; j<distances.length; j++)
            {
                double distance = VectorMath.length(VectorMath.subtract(points[i], new double[][] { points[j] }));
                distances[i][j] = distance;
                distances[j][i] = distance;
            }
        }
        
        long oldInsert = System.currentTimeMillis()-oldStart;
            
        // -1 means no candidate yet. The first j other than i is taken, and only a strictly closer
        // one replaces it, so ties keep the lowest index.
        Arrays.fill(oldClosest,-1);
        for (int i=0; i<distances.length; i++)
        {
            oldWithinRadius.add(new HashSet<Integer>());
            
            for (int j=0; j<distances.length; j++)
            {
                if (i!=j && (oldClosest[i]==-1 ||distances[i][j]<distances[i][oldClosest[i]]))
                    oldClosest[i] = j;
            }
        }
        
        // Subtracting the earlier phase isolates this phase's time; the same pattern repeats for
        // each phase.
        long oldClosestTime = System.currentTimeMillis()-oldStart-oldInsert;
        
        for (int i=0; i<distances.length; i++)
        {
            oldWithinRadius.add(new HashSet<Integer>());
            
            for (int j=0; j<distances.length; j++)
            {
                // get(i) is the set the first loop created at index i. Because the diagonal is 0.0
                // and 0 < 1, every point includes its own index.
                if (distances[i][j] < RADIUS)
                    oldWithinRadius.get(i).add(j);
            }
        }
        
        long oldRadiusTime = System.currentTimeMillis()-oldStart-oldInsert-oldClosestTime;
        
        long oldTime = System.currentTimeMillis()-oldStart;
        System.out.println("Old method insert: "+oldInsert+"ms");
        System.out.println("Old method closest: "+oldClosestTime+"ms");
        System.out.println("Old method radius: "+oldRadiusTime+"ms");
        System.out.println("Old method total: "+oldTime+"ms");
        
        // New tree method
        long newStart = System.currentTimeMillis();
        
        // Extent matches the point range so every point lies inside the root.
        BranchNode rootNode = new BranchNode(new Range[] { new Range(-5.0,5.0),
                                                           new Range(-5.0,5.0) });
        
        for (int i=0; i<points.length; i++)
        {
            rootNode.add(points[i]);
        }
        
        long creationTime = System.currentTimeMillis()-newStart;
        
        for (int i=0; i<points.length; i++)
        {
            NearestPointQuery query = new NearestPointQuery(points[i],rootNode);
            // The first result is discarded and the second kept, to compare with oldClosest, which
            // never picks the point itself.
            query.next();
            newClosest[i] = query.next();
        }

        long queryTime = System.currentTimeMillis()-newStart-creationTime;
        
        for (int i=0; i<points.length; i++)
        {
            newWithinRadius.add(rootNode.getAllLeafNodesNear(points[i], RADIUS));
        }

        long proximityTime = System.currentTimeMillis()-newStart-creationTime-queryTime;
        
        long newTime = System.currentTimeMillis()-newStart;
        System.out.println("New method insertion: "+creationTime+"ms");
        System.out.println("New method closest: "+queryTime+"ms");
        System.out.println("New method radius: "+proximityTime+"ms");
        System.out.println("New method total: "+newTime+"ms");
        
        
        // Compare them
        boolean passed = true;
        System.out.print("Testing closest point: ");
        for (int i=0; i<points.length; i++)
        {
            // oldClosest[i] is a valid index whenever there are at least two points.
            double[] oldClosestPt = points[oldClosest[i]];
            double[] newClosestPt = newClosest[i].getPoint();
            
            double oldDist = VectorMath.length(VectorMath.subtract(oldClosestPt, new double[][] { points[i] } ));
            double newDist = VectorMath.length(VectorMath.subtract(newClosestPt, new double[][] { points[i] } ));
            
            // Compares coordinates, not distance, so an equidistant but different point reports
            // FAIL with equal old and new distances printed.
            if (!Arrays.equals(oldClosestPt, newClosestPt))
            {
                System.out.println("FAIL - old: "+oldDist+" new: "+newDist);
                passed = false;
            }
        }
        if (passed)
            System.out.println("PASSED");
        
        System.out.print("Testing particles within radius: ");
        passed = true;
        for (int i=0; i<points.length; i++)
        {
            // Wraps the old indices in new LeafNode objects, so set equality with the tree result
            // depends on LeafNode's equals and hashCode.
            Set<LeafNode> oldPoints = new HashSet<LeafNode>();
            for (int j : oldWithinRadius.get(i))
                oldPoints.add(new LeafNode(points[j]));
            
            if (!oldPoints.equals(newWithinRadius.get(i)))
            {
                System.out.println("FAIL - point "+i+" old: "+oldPoints.size()+" new: "+newWithinRadius.get(i).size());
                passed = false;
            }
        }
        if (passed)
            System.out.println("PASSED");
    }
}
