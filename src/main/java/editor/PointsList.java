/*
 * Keeps stroke points in drawing order: an A point starts each stroke, and the points up to the
 * next A belong to it. The methods find points near a position and move whole strokes within that
 * order.
 */
package editor;

import java.util.ArrayList;

class PointsList extends ArrayList{
	/**
	 * Scales each relative point to pixels and rounds it; only points within 2 pixels on both axes
	 * count. Returns a new '?' point holding the closest match's coordinates, or -1, -1 when none
	 * is close.
	 */
	public StrokePoint checkAt(int x, int y, int width, int height){
		StrokePoint near = new StrokePoint('?', -1, -1);
		int distance, best_distance = 1000;
		int x2, y2;
		
		for(Object obj : this){
			StrokePoint point = (StrokePoint)obj;
			x2 = (int)(0.5+width*point.x);			
			y2 = (int)(0.5+height*point.y);
			if(Math.abs(x2-x) <= 2 && Math.abs(y2-y) <= 2){
				distance = (x2-x)*(x2-x)+(y2-y)*(y2-y);
				if(distance < best_distance){
					near.x = point.x;
					near.y = point.y;
					best_distance = distance;
				}
			}
		}
		
		return near;
	}

	/**
	 * Matches within 0.03 of the canvas size on each axis and returns the closest stored object
	 * itself, or null.
	 */
	public StrokePoint getPointAt(float x, float y){
		double distance, best_distance = 1.0;
		StrokePoint best_point = null;
		
		for(Object obj : this){
			StrokePoint point = (StrokePoint)obj;
			if(Math.abs(point.x-x) < 0.03f && Math.abs(point.y-y) < 0.03f){
				distance = (point.x-x)*(point.x-x) + (point.y-y)*(point.y-y);
				if(distance < best_distance){
					best_point = point;
					best_distance = distance;
				}
			}
		}
		
		return best_point;
	}	
	
	/**
	 * Returns the A point that last came before the closest nearby point, which is the start of
	 * its stroke; returns null if nothing is near.
	 */
	public StrokePoint findStrokeStartAt(float x, float y){
		double distance, best_distance = 1.0;
		StrokePoint best_point = null;

		StrokePoint latest_initial = null;
		for(Object obj : this){
			StrokePoint point = (StrokePoint)obj;
			
			if(point.type == 'A')
				latest_initial = point;
			
			if(Math.abs(point.x-x) < 0.03f && Math.abs(point.y-y) < 0.03f){
				distance = (point.x-x)*(point.x-x) + (point.y-y)*(point.y-y);
				if(distance < best_distance){
					best_point = latest_initial;
					best_distance = distance;
				}
			}
		}
		
		return best_point;
	}

	/**
	 * For example, with strokes S1 at indices 0-2 and S2 at 3-4, choosing S2 records insert_point
	 * 0 at S1's A, removes indices 3-4 and inserts them at 0, giving S2, S1.
	 */
	public void moveBack(StrokePoint initial) {
		int i, len, insert_point = 0;
		
		len = size();
		for(i=0; i < len; ++i){
			StrokePoint point = (StrokePoint)get(i);
			
			if(point == initial){
				ArrayList substroke = new ArrayList();
				
				do{
					substroke.add(remove(i));
				}while(i < size() && ((StrokePoint)get(i)).type != 'A');
				addAll(insert_point, substroke);
				break;
			}
			if(point.type == 'A')
				insert_point = i;
		}
	}

	public void moveForward(StrokePoint initial) {
		int i, j, len;
		
		len = size();		
		for(i=0; i < len; ++i){
			StrokePoint point = (StrokePoint)get(i);
			
			if(point == initial){
				ArrayList substroke = new ArrayList();
				
				do{
					substroke.add(remove(i));
				}while(i < size() && ((StrokePoint)get(i)).type != 'A');

				// skip past the following stroke
				len = size();
				j = i+1;

				// j starts one past i to skip the next stroke's own A point, then advances to the
				// A after that stroke.
				while(j < len && ((StrokePoint)get(j)).type != 'A')
					++j;
				
				i = j;
				if(i > len)
					i = len;						
								
				addAll(i, substroke);
				break;
			}
		}
	}	
}
