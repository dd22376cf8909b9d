/*
 * Draws the points of the shared PointsList on a canvas, scaling each relative coordinate by the
 * current width and height. paint draws the whole picture: the optional background, the strokes as
 * a thick blue path, a thin yellow outline with black handle lines, point markers, and a number
 * beside each stroke start. drawSkeleton repeats only the outline, handles and markers in XOR mode
 * straight to the screen, so two calls leave the screen unchanged; Editor calls it before and
 * after each drag step. flattenLine aligns a point with the point before it.
 */
package editor;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.util.ListIterator;

class StrokeEditor extends Canvas{
	PointsList points;
	Image backgroundImage;
	char c;
	
	StrokeEditor(PointsList points, Image background){
		this.points = points;
		this.backgroundImage = background;
	}
	
	public void paint(Graphics g){
		Graphics2D g2 = (Graphics2D)g;
		float width, height;
		// c and d carry the latest B and C points forward until the D that ends the curve uses
		// them as Bezier controls.
		StrokePoint c = null, d = null, previous = null;
		GeneralPath s_path;
		
		if(backgroundImage != null)
			g2.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), Color.white, this);
		
		width = getWidth();
		height = getHeight();

		g2.setStroke(new BasicStroke(10));		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		s_path = new GeneralPath();

		for(Object point_obj : points){
			StrokePoint point = (StrokePoint)point_obj;
			
			if(point.type == 'A'){
				s_path.moveTo(width* point.x, height* point.y);
				continue;
			}
			if(point.type == 'L'){
				s_path.lineTo(width* point.x, height* point.y);
				continue;
			}
			if(point.type == 'B'){
				c = point;
				continue;
			}
			if(point.type == 'C'){
				d = point;
				continue;
			}
			// A D point adds a cubic curve from the path's current end, through the last B and C,
			// to D.
			if(point.type == 'D'){
				s_path.curveTo(width* c.x, height* c.y,
								width* d.x, height* d.y,
								width* point.x, height* point.y);
			}
		}
		
		g2.setColor(Color.blue);
		g2.draw(s_path);
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setColor(Color.black);
		g2.setStroke(new BasicStroke(1));

		s_path.reset();
		for(Object point_obj : points){
			StrokePoint point = (StrokePoint)point_obj;
			
			if(point.type == 'A'){
				s_path.moveTo(width* point.x, height* point.y);
				previous = point;
				continue;
			}
			if(point.type == 'L'){
				s_path.lineTo(width* point.x, height* point.y);
				previous = point;
				continue;
			}
			if(point.type == 'B'){
				c = point;
				// Handle line from the point before the curve to its first control; the D branch
				// draws the second handle, from C to D.
				g2.drawLine((int)(width*previous.x), (int)(height*previous.y),
						(int)(width* point.x), (int)(height* point.y));
				continue;
			}
			if(point.type == 'C'){
				d = point;
				continue;
			}
			if(point.type == 'D'){
				previous = point;
				s_path.curveTo(width* c.x, height* c.y,
								width* d.x, height* d.y,
								width* point.x, height* point.y);
				g2.drawLine((int)(width*d.x), (int)(height*d.y),
						(int)(width* point.x), (int)(height* point.y));
			}
		}
		
		g2.setColor(Color.yellow);
		g2.draw(s_path);
		
		// Stroke numbers count A points in list order, starting at 1, and sit 10 pixels right of
		// and above each start.
		int strokecount = 1;
		g2.setColor(Color.black);
		g2.setFont(new Font("SansSerif", Font.PLAIN, 12));
		
		for(Object point_obj : points){
			StrokePoint point = (StrokePoint)point_obj;

			// Squares mark points on the path (A, L, D); circles mark control points (B, C).
			if(point.type == 'A' || point.type == 'L' || point.type == 'D')
				g2.fillRect((int)(width* point.x)-2, (int)(height* point.y)-2, 4, 4);
			else if(point.type == 'B' || point.type == 'C')
				g2.fillOval((int)(width* point.x)-2, (int)(height* point.y)-2, 4, 4);
			
			if(point.type == 'A')
				g2.drawString(Integer.toString(strokecount++), width* point.x+10, height* point.y-10);
		}
	}
	
	void drawSkeleton(){
		// Draws with getGraphics, outside paint; XOR against black flips pixels, so a second
		// identical call restores them.
		Graphics2D g2 = (Graphics2D)getGraphics();
		StrokePoint c=null, d=null, previous=null;
		float width, height;
				
		width = getWidth();
		height = getHeight();
		
		g2.setColor(Color.white);		
		g2.setXORMode(Color.black);
		
		GeneralPath s_path = new GeneralPath();		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setStroke(new BasicStroke(1));
		s_path.reset();
		for(Object point_obj : points){
			StrokePoint point = (StrokePoint)point_obj;
			
			if(point.type == 'A'){
				s_path.moveTo(width* point.x, height* point.y);
				previous = point;
				continue;
			}
			if(point.type == 'L'){
				s_path.lineTo(width* point.x, height* point.y);
				previous = point;
				continue;
			}
			if(point.type == 'B'){
				c = point;
				g2.drawLine((int)(width*previous.x), (int)(height*previous.y),
						(int)(width* point.x), (int)(height* point.y));
				continue;
			}
			if(point.type == 'C'){
				d = point;
				continue;
			}
			if(point.type == 'D'){
				previous = point;
				s_path.curveTo(width* c.x, height* c.y,
								width* d.x, height* d.y,
								width* point.x, height* point.y);
				g2.drawLine((int)(width*d.x), (int)(height*d.y),
						(int)(width* point.x), (int)(height* point.y));
			}
		}
		
		g2.draw(s_path);
				
		for(Object point_obj : points){
			StrokePoint point = (StrokePoint)point_obj;
			
			if(point.type == 'A' || point.type == 'L' || point.type == 'D')
				g2.fillRect((int)(width* point.x)-2, (int)(height* point.y)-2, 4, 4);
			else if(point.type == 'B' || point.type == 'C')
				g2.fillOval((int)(width* point.x)-2, (int)(height* point.y)-2, 4, 4);
		}		
	}

	/**
	 * For example, on an 800x600 canvas, with the previous point at (0.2, 0.5) and this point at
	 * (0.6, 0.52), dx = -320 and dy = -12, so point.y becomes 0.5 and the segment turns
	 * horizontal.
	 */
	void flattenLine(StrokePoint point) {
		boolean found = false;
		float width, height; 
		
		width = getWidth();
		height = getHeight();
		
		ListIterator itp = points.listIterator();
		while(itp.hasNext()){
			if(itp.next() == point){
				found = true;
				break;
			}
		}
		
		if(found && itp.hasPrevious()){
			// the first previous() returns the point itself, the second its predecessor
			StrokePoint prev_point = (StrokePoint)itp.previous();
			prev_point = (StrokePoint)itp.previous();
			float dx = width * (prev_point.x - point.x);
			float dy = height * (prev_point.y - point.y);
			
			if(Math.abs(dx) > Math.abs(dy))
				point.y = prev_point.y;
			else
				point.x = prev_point.x;
		}
	}	
}
