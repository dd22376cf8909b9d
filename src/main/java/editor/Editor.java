/*
 * Runs a point-based stroke editor. launch builds a button bar and a StrokeEditor canvas that
 * share one PointsList, and this panel handles the button, key, mouse and window events for both.
 * Buttons and typed keys only set the mode and the cursor; the next mouse press on the canvas acts
 * on that mode. Points are stored as fractions of the canvas width and height, so each press is
 * divided by the canvas size before it is added or compared. A press in MODE_NONE, or one that
 * adds a curve or line, selects a point, and the drags that follow move it until release.
 */
package editor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;

public class Editor extends Panel implements ActionListener, ItemListener, MouseListener, MouseMotionListener, WindowListener, KeyListener{
	Button load, save, delete, newStroke, newCurve, newSegment, clear, close, moveStrokeBack, moveStrokeForward;
	StrokeEditor strokeEditor;
	PointsList points = new PointsList();
	/**
	 * Point moved by mouseDragged; it is set on each press that starts a drag and used only while
	 * drag is true.
	 */
	StrokePoint selectedPoint;
	boolean drag;
	int dragSourceX, dragSourceY;
	/**
	 * Holds one of the MODE_ constants below; every mouse release sets it back to MODE_NONE, so a
	 * button choice lasts for one press.
	 */
	int mode;
	/**
	 * Name proposed in the save dialog; each successful load or save replaces it with the chosen
	 * file name.
	 */
	String filename;
	Label characterLabel;
	Frame parent;
	
	static final int MODE_NONE = 0;
	static final int MODE_NEWSTROKE = 1;
	static final int MODE_NEWCURVE = 2;
	static final int MODE_NEWSEGMENT = 3;
	static final int MODE_MOVESTROKEBACK = 4;
	static final int MODE_MOVESTROKEFORWARD = 5;
	
	public static void main(String[] argv){
		Editor editor = new Editor();
		Frame frame = new Frame("Dragon Character Editor");

		// An optional first argument is a URL naming an image to draw behind the strokes.
		editor.launch(argv.length > 0 ? argv[0] : null, frame);
		frame.add(editor);
		frame.addWindowListener(editor);
		frame.setSize(820, 700);
		frame.show();
    }

	Editor(){
	}
	
	void launch(String strokeimage_url, Frame parent) {
		Image bg_image = null;
		
		if(strokeimage_url != null){
			try{
				System.out.println("loading "+strokeimage_url);
				// A malformed URL is caught here and leaves bg_image null, so the canvas draws no
				// background.
				bg_image = Toolkit.getDefaultToolkit().getImage(new URL(strokeimage_url));
				System.out.println("ok");
			}catch(Exception e){
				e.printStackTrace();
			}
			// The default file name and the label both take the last four characters of the URL;
			// this is outside the try, so a URL shorter than four characters throws
			// StringIndexOutOfBoundsException.
			filename = strokeimage_url.substring(strokeimage_url.length()-4)+".char";
			characterLabel = new Label(strokeimage_url.substring(strokeimage_url.length()-4));
		}else{
			filename = ".char";
			characterLabel = new Label("new");
		}
		this.parent = parent;

		Panel panel;
		panel = new Panel();
		
		save = new Button("Save");
		save.addActionListener(this);
		
		load = new Button("Load");
		load.addActionListener(this);
		
		close = new Button("Close");
		close.addActionListener(this);
		
		clear = new Button("Clear");
		clear.addActionListener(this);
				
		delete = new Button(">D<elete point");
		delete.addActionListener(this);
		
		newStroke = new Button(">S<tart stroke");
		newStroke.addActionListener(this);
		
		newCurve = new Button(">C<urve");
		newCurve.addActionListener(this);

		newSegment = new Button(">L<ine");
		newSegment.addActionListener(this);
		
		moveStrokeBack = new Button(">B<ack");
		moveStrokeBack.addActionListener(this);
		
		moveStrokeForward = new Button(">F<orward");
		moveStrokeForward.addActionListener(this);
		
		panel.add(characterLabel);		
		panel.add(load);		
		panel.add(save);
		panel.add(clear);
		panel.add(delete);
		panel.add(newStroke);
		panel.add(newCurve);
		panel.add(newSegment);
		panel.add(moveStrokeBack);
		panel.add(moveStrokeForward);
		panel.add(close);

		setSize(700, 700);
		setLayout(new BorderLayout());
		
		// The canvas gets the same PointsList instance, so every change made here shows in its
		// paint and drawSkeleton. The listeners sit on the canvas so event coordinates are canvas
		// pixels, and key events reach keyTyped only while the canvas has keyboard focus.
		strokeEditor = new StrokeEditor(points, bg_image);
		add(strokeEditor, BorderLayout.CENTER);
		strokeEditor.addMouseListener(this);
		strokeEditor.addMouseMotionListener(this);
		
		add(panel, BorderLayout.SOUTH);
		strokeEditor.addKeyListener(this);
	}
	
	/**
	 * Reads space-separated lines of the form type x y, skipping blank lines and lines starting
	 * with #; type is the first character of the first token. The list is cleared before reading,
	 * so an I/O error part way through leaves only the points read so far, and filename changes
	 * only after the whole file is read.
	 */
	void load(String filename, String directory){
		try{
			BufferedReader fins = new BufferedReader(new FileReader(directory+filename));
			String line;
			StringTokenizer st;
			
			points.clear();
			
			while((line = fins.readLine()) != null){
				if(line.length()==0 || line.charAt(0) == '#')
					continue;
				
				st = new StringTokenizer(line, " ");
				char next = st.nextToken().charAt(0);
				float x = Float.parseFloat(st.nextToken());
				float y = Float.parseFloat(st.nextToken());
				points.add(new StrokePoint(next, x, y));
			}
			fins.close();
			this.filename = filename;
		}catch(IOException e){
			e.printStackTrace();
		}
		// Repaints whether the load succeeded or not, so a failed load still shows the cleared or
		// partly filled list.
		strokeEditor.repaint();
	}
	
	/**
	 * Writes a # header line and then one type x y line per point, in list order, which is the
	 * format load reads back.
	 */
	void save(String filename, String directory){
		try{
			FileWriter fouts = new FileWriter(directory+filename);
			
			fouts.write("# Character editor dump\n");
			
			for(StrokePoint point : (Iterable<StrokePoint>)points)
				fouts.write(point.type+" "+point.x+" "+point.y+"\n");
			fouts.close();
			this.filename = filename;
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Closing the window exits at once and saves nothing.
	 */
	public void windowClosing(WindowEvent e) {
		System.exit(0);
	}

	public void windowActivated(WindowEvent e) {}

	public void windowClosed(WindowEvent e) {}

	public void windowDeactivated(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	public void windowIconified(WindowEvent e) {}

	public void windowOpened(WindowEvent e) {}
	
	public void actionPerformed(ActionEvent e) {		
		if(e.getSource() == close)
			System.exit(0);
		else if(e.getSource() == clear){
			points.clear();
			strokeEditor.repaint();
			mode = MODE_NONE;
			strokeEditor.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}else if(e.getSource() == load){
			strokeEditor.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			mode = MODE_NONE;
			// FileDialog.show blocks until the user picks a file or cancels; getFile is null on
			// cancel, so nothing is loaded.
			FileDialog filedialog = new FileDialog(parent,
					"Please choose a character definition file",
					FileDialog.LOAD);
			filedialog.show();
			if(filedialog.getFile() != null)
				load(filedialog.getFile(), filedialog.getDirectory());
		}else if(e.getSource() == save){
			strokeEditor.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			mode = MODE_NONE;
			FileDialog filedialog = new FileDialog(parent,
					"Save this character definition as",
					FileDialog.SAVE);
			// The save dialog starts with the name built in launch or the name of the last load or
			// save.
			if(filename != null)
				filedialog.setFile(filename);
			filedialog.show();
			if(filedialog.getFile() != null){
				save(filedialog.getFile(), filedialog.getDirectory());
				// Prints filename, which save has just set to the chosen name.
				System.out.println("Saved "+filename);
			}
		}else if(e.getSource() == newStroke)
			newStroke();
		else if(e.getSource() == newCurve)
			newCurve();
		else if(e.getSource() == newSegment)
			newSegment();
		else if(e.getSource() == delete)
			deletePoint();
		else if(e.getSource() == moveStrokeBack)
			moveStrokeBack();
		else if(e.getSource() == moveStrokeForward)
			moveStrokeForward();
	}

	private void moveStrokeBack() {
		mode = MODE_MOVESTROKEBACK;
		strokeEditor.setCursor(new Cursor(Cursor.MOVE_CURSOR));
	}

	private void moveStrokeForward() {
		mode = MODE_MOVESTROKEFORWARD;
		strokeEditor.setCursor(new Cursor(Cursor.MOVE_CURSOR));
	}

	private void deletePoint() {
		strokeEditor.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		// Removes from the end of the list. For example, with a list ending A, L, B, C, D, one
		// press removes D, C and B and leaves A, L; a second press removes L.
		if(points.size() > 0){
			StrokePoint point = null;
			// a curve is removed as a whole: its D and C points, then its B point
			do{
				point = (StrokePoint)points.remove(points.size()-1);
				strokeEditor.repaint();
			}
			while(point.type == 'D' || point.type == 'C');
			mode = MODE_NONE;
		}
	}

	private void newSegment() {
		mode = MODE_NEWSEGMENT;
		strokeEditor.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
	}

	private void newCurve() {
		mode = MODE_NEWCURVE;
		strokeEditor.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
	}

	private void newStroke() {
		mode = MODE_NEWSTROKE;		
		strokeEditor.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
	}

	public void itemStateChanged(ItemEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {		
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		StrokePoint point;
		
		// Press position as a fraction of the canvas; for example, x = 200 on an 800-pixel-wide
		// canvas gives 0.25.
		float rel_x = (float)e.getX()/strokeEditor.getWidth(), rel_y = (float)e.getY()/strokeEditor.getHeight();
		// checkAt does not return null. A coordinate of -1 means no point lies within 2 pixels, so
		// only a real match snaps rel_x and rel_y to it.
		point = points.checkAt(e.getX(), e.getY(), strokeEditor.getWidth(), strokeEditor.getHeight());
		
		// snap to an existing point nearby
		if(point != null){
			if(point.x != -1)
				rel_x = point.x;
			if(point.y != -1)
				rel_y = point.y;
		}

		switch(mode){
		case MODE_NONE:
			// Needs a point near the press; getPointAt then finds the stored object at those
			// snapped coordinates. The XOR skeleton is drawn once here so that the first drag step
			// erases it.
			if(point != null && point.x != -1 && point.y != -1){
				selectedPoint = points.getPointAt(point.x, point.y);
				strokeEditor.drawSkeleton();
				drag = true;
				dragSourceX = e.getX();
				dragSourceY = e.getY();
				// Shift-press on a line point makes its segment horizontal or vertical to the
				// point before it.
				if(selectedPoint.type == 'L' && e.isShiftDown())
					strokeEditor.flattenLine(selectedPoint);
			}
			break;
		case MODE_NEWSTROKE:
			// A stroke start needs no earlier point; the mode resets after this one point.
			points.add(new StrokePoint('A', rel_x, rel_y));
			strokeEditor.repaint();
			mode = MODE_NONE;
			break;
		case MODE_NEWCURVE:
			// Curves and lines continue from the last point, so with an empty list the press is
			// ignored.
			if(points.size() == 0)
				break;
			StrokePoint lastPoint = (StrokePoint)points.get(points.size()-1);
			// The controls sit 40% and 60% of the way from the last point to the press. For
			// example, last point (0.2, 0.2) and press (0.7, 0.2) give B at (0.4, 0.2), C at (0.5,
			// 0.2) and D at (0.7, 0.2).
			float c_x = lastPoint.x + (rel_x-lastPoint.x)*0.40f, c_y = lastPoint.y + (rel_y-lastPoint.y)*0.40f;
			float d_x = lastPoint.x + (rel_x-lastPoint.x)*0.60f, d_y = lastPoint.y + (rel_y-lastPoint.y)*0.60f;
		
			points.add(new StrokePoint('B', c_x, c_y));
			points.add(new StrokePoint('C', d_x, d_y));
			points.add(new StrokePoint('D', rel_x, rel_y));
			strokeEditor.repaint();
			// The new end point D becomes the dragged point, so moving with the button held
			// reshapes the curve's end.
			selectedPoint = (StrokePoint)points.get(points.size()-1);
			drag = true;
			mode = MODE_NONE;
			break;
		case MODE_NEWSEGMENT:
			if(points.size() == 0)
				break;
			// Shift keeps the axis with the larger pixel distance from the last point. For
			// example, on an 800x600 canvas, last point (0.5, 0.5) and press (0.8, 0.55) give dx =
			// -240 and dy = -30, so rel_y becomes 0.5 and the line is horizontal.
			if(e.isShiftDown()){
				lastPoint = (StrokePoint)points.get(points.size()-1);
				float dx = strokeEditor.getWidth() * (lastPoint.x - rel_x);
				float dy = strokeEditor.getHeight() * (lastPoint.y - rel_y);
				if(Math.abs(dx) > Math.abs(dy))
					rel_y = lastPoint.y;
				else
					rel_x = lastPoint.x;
			}
			points.add(new StrokePoint('L', rel_x, rel_y));
			strokeEditor.repaint();
			
			selectedPoint = (StrokePoint)points.get(points.size()-1);
			drag = true;
			mode = MODE_NONE;
			break;
		case MODE_MOVESTROKEBACK:
			if(point != null && point.x != -1 && point.y != -1){
				// The stroke that holds the nearest point is identified by its starting A point
				// and moved one place in the drawing order.
				selectedPoint = points.findStrokeStartAt(point.x, point.y);
				points.moveBack(selectedPoint);
				strokeEditor.repaint();
			}
			break;
		case MODE_MOVESTROKEFORWARD:
			if(point != null && point.x != -1 && point.y != -1){
				selectedPoint = points.findStrokeStartAt(point.x, point.y);
				points.moveForward(selectedPoint);
				strokeEditor.repaint();
			}
			break;
		}
		
	}
	
	public void mouseReleased(MouseEvent e) {
		// If a drag was active, the XOR skeleton is drawn once more to erase it before a full
		// repaint.
		strokeEditor.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		mode = MODE_NONE;
		if(!drag)
			return;
		
		strokeEditor.drawSkeleton();
		drag = false;
		strokeEditor.repaint();
	}

	public void mouseDragged(MouseEvent e) {
		if(!drag)
			return;

		StrokePoint point;

		float rel_x = (float)e.getX()/strokeEditor.getWidth(), rel_y = (float)e.getY()/strokeEditor.getHeight();
		point = points.checkAt(e.getX(), e.getY(), strokeEditor.getWidth(), strokeEditor.getHeight());
		
		if(point != null){
			if(point.x != -1)
				rel_x = point.x;
			if(point.y != -1)
				rel_y = point.y;
		}

		// XOR drawing: erase the old skeleton, move the point, draw it again
		strokeEditor.drawSkeleton();
		
		// The list holds this same object, so assigning to it moves the point in the list
		// directly.
		selectedPoint.x = rel_x;
		selectedPoint.y = rel_y;
		
		if(selectedPoint.type == 'L' && e.isShiftDown())
			strokeEditor.flattenLine(selectedPoint);
		
		strokeEditor.drawSkeleton();
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Letters mirror the buttons' marked keys, in upper or lower case.
	 */
	public void keyTyped(KeyEvent e) {
		switch(e.getKeyChar()){
		case 's':
		case 'S':
			newStroke();
			break;
		case 'c':
		case 'C':
			newCurve();
			break;
		case 'l':
		case 'L':
			newSegment();
			break;
		case 'd':
		case 'D':
			deletePoint();
			break;
		case 'b':
		case 'B':
			moveStrokeBack();
			break;
		case 'f':
		case 'F':
			moveStrokeForward();
			break;
		}		
	}
}
