/*
 * One stroke point: a type letter and x, y as fractions of canvas size.
 */
package editor;

class StrokePoint{
	char type;
	float x, y;

	StrokePoint(char type, float x, float y){
		this.type = type;
		this.x = x;
		this.y = y;
	}
}
