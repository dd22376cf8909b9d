/*
 * Drives the stroke editor through its own listener methods and checks the point list, the save
 * and load round trip, the layout and the painting. start launches the editor through main and
 * finds its frame. The helpers build synthetic key, button and mouse events and hand them straight
 * to the Editor on the AWT event thread. Points are stored as fractions of the drawing panel's
 * size, so expected coordinates are pixel positions divided by w and h.
 */
package editor;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs under a display (xvfb-run -a): the editor is started by its own main into a shown Frame.
public class EditorTest{
	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards, so save and load tests
	 * leave no files behind.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Editor editor;
	Frame frame;
	int w, h;

	/**
	 * Keeps the last showing frame; the earlier one must be disposed first, which is why
	 * startTakesTheNameFromTheImageUrl calls close before starting again.
	 */
	void start(String... argv) throws Exception{
		Editor.main(argv);
		for(Frame f : Frame.getFrames())
			if(f.isShowing())
				frame = f;
		editor = (Editor)frame.getComponent(0);
		// The panel size is read once here, so assertions assume the panel is not resized during a
		// test.
		w = editor.strokeEditor.getWidth();
		h = editor.strokeEditor.getHeight();
	}

	// MouseEvent's class initializer takes the AWT lock: run it before any window shows, or a test's first
	// MouseEvent can deadlock with the toolkit thread making one for the pointer entering the window
	@BeforeClass
	public static void loadMouseEvent() throws Exception{
		Class.forName("java.awt.event.MouseEvent");
	}

	/**
	 * Runs after every test, and frame is still null when a test never calls start, as in
	 * pointsListRules.
	 */
	@After
	public void close(){
		if(frame != null)
			frame.dispose();
	}

	/**
	 * invokeAndWait blocks until the handler has finished on the event thread, so the assertion
	 * after each helper sees its effects.
	 */
	void on(Runnable r) throws Exception{
		EventQueue.invokeAndWait(r);
	}

	void key(char c) throws Exception{
		on(() -> editor.keyTyped(new KeyEvent(editor.strokeEditor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)));
	}

	void button(Button b) throws Exception{
		on(() -> editor.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
	}

	/**
	 * Uses a zero timestamp, a click count of one and no popup trigger; only position and
	 * modifiers vary.
	 */
	MouseEvent mouse(int id, int x, int y, int mods){
		return new MouseEvent(editor.strokeEditor, id, 0, mods, x, y, 1, false);
	}

	void press(int x, int y, int mods) throws Exception{
		on(() -> editor.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x, y, mods)));
	}

	void drag(int x, int y) throws Exception{
		on(() -> editor.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, x, y, 0)));
	}

	void release(int x, int y) throws Exception{
		on(() -> editor.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x, y, 0)));
	}

	void click(int x, int y) throws Exception{
		press(x, y, 0);
		release(x, y);
	}

	void draw(char mode, int x, int y) throws Exception{
		key(mode);
		click(x, y);
	}

	StrokePoint point(int i){
		return (StrokePoint)editor.points.get(i);
	}

	/**
	 * Compares with a 1e-5 tolerance because coordinates come from float division by the panel
	 * size.
	 */
	void assertPoint(char type, float x, float y, int i){
		assertEquals(type, point(i).type);
		assertEquals(x, point(i).x, 1e-5f);
		assertEquals(y, point(i).y, 1e-5f);
	}

	/**
	 * Joins the type letters in list order, e.g. start, line, then curve gives "ALBCD".
	 */
	String types(){
		String s = "";
		for(Object p : editor.points)
			s += ((StrokePoint)p).type;
		return s;
	}

	@Test
	public void startTakesTheNameFromTheImageUrl() throws Exception{
		// The name is the URL's last segment, and ".char" is appended to it to form the file name.
		start("file:///tmp/4e00");
		assertEquals("4e00", editor.characterLabel.getText());
		assertEquals("4e00.char", editor.filename);
		close();
		start();
		assertEquals("new", editor.characterLabel.getText());
	}

	@Test
	public void closeButtonIsShownOnTheRowAndHeard() throws Exception{
		start();
		Container row = editor.close.getParent();
		assertSame(editor.moveStrokeForward.getParent(), row);
		assertTrue(editor.close.isShowing());
		assertTrue(Arrays.asList(editor.close.getActionListeners()).contains(editor));
		for(Component c : row.getComponents())
			assertTrue(c + " lies outside the window", c.getX() >= 0 && c.getX()+c.getWidth() <= row.getWidth()
					&& c.getY() >= 0 && c.getY()+c.getHeight() <= row.getHeight());
	}

	@Test
	public void startStrokeAddsAPointWhereClicked() throws Exception{
		start();
		draw('s', 100, 150);
		assertEquals("A", types());
		assertPoint('A', 100f/w, 150f/h, 0);
	}

	@Test
	public void lineAddsAPointAndShiftKeepsItStraight() throws Exception{
		start();
		draw('s', 100, 100);
		draw('l', 200, 110);
		assertPoint('L', 200f/w, 110f/h, 1);
		key('l');
		// The previous L is at (200,110), so with shift held the expected point keeps x 200 and
		// takes y 300 from the press.
		press(210, 300, InputEvent.SHIFT_DOWN_MASK);
		release(210, 300);
		assertPoint('L', 200f/w, 300f/h, 2);
	}

	@Test
	public void curveAddsControlPointsAndDragMovesItsEnd() throws Exception{
		start();
		draw('s', 100, 100);
		key('c');
		// The control points lie at 0.4 and 0.6 of the way from (100,100) to (200,300): B =
		// (100+0.4·100, 100+0.4·200) = (140,180), C = (160,220).
		press(200, 300, 0);
		assertEquals("ABCD", types());
		assertPoint('B', 140f/w, 180f/h, 1);
		assertPoint('C', 160f/w, 220f/h, 2);
		assertPoint('D', 200f/w, 300f/h, 3);
		drag(250, 320);
		release(250, 320);
		assertPoint('D', 250f/w, 320f/h, 3);
		assertPoint('C', 160f/w, 220f/h, 2);
	}

	@Test
	public void pressAndDragMovesAPoint() throws Exception{
		start();
		draw('s', 100, 100);
		// A press two pixels off the point still grabs it.
		press(101, 102, 0);
		drag(150, 160);
		release(150, 160);
		assertPoint('A', 150f/w, 160f/h, 0);
	}

	@Test
	public void deleteRemovesTheLastPointAndACurveWhole() throws Exception{
		start();
		draw('s', 100, 100);
		draw('l', 200, 100);
		draw('c', 300, 200);
		assertEquals("ALBCD", types());
		// The curve's B, C and D go together, leaving the line; the 'd' key then removes the line.
		button(editor.delete);
		assertEquals("AL", types());
		key('d');
		assertEquals("A", types());
	}

	@Test
	public void strokeMovesBackAndForward() throws Exception{
		start();
		draw('s', 100, 100);
		draw('l', 200, 100);
		draw('s', 100, 300);
		draw('l', 200, 300);
		// Clicking on the second stroke's end in back mode moves that stroke to the front of the
		// list, so its A lands at index 0.
		draw('b', 200, 300);
		assertPoint('A', 100f/w, 300f/h, 0);
		assertPoint('A', 100f/w, 100f/h, 2);
		button(editor.moveStrokeForward);
		// The clicked stroke, now first, moves one place forward, restoring the original order.
		click(100, 300);
		assertPoint('A', 100f/w, 100f/h, 0);
		assertPoint('L', 200f/w, 300f/h, 3);
	}

	@Test
	public void clearRemovesAllPoints() throws Exception{
		start();
		draw('s', 100, 100);
		button(editor.clear);
		assertEquals(0, editor.points.size());
	}

	@Test
	public void saveThenLoadGivesBackThePoints() throws Exception{
		start();
		String dir = tmp.getRoot().getPath()+File.separator;
		draw('s', 100, 100);
		draw('c', 300, 200);
		on(() -> editor.save("one.char", dir));
		assertEquals("one.char", editor.filename);
		button(editor.clear);
		on(() -> editor.load("one.char", dir));
		assertEquals("ABCD", types());
		assertPoint('A', 100f/w, 100f/h, 0);
		assertPoint('D', 300f/w, 200f/h, 3);

		FileWriter out = new FileWriter(dir+"two.char");
		// The file format allows a '#' line and a blank line, then one "type x y" line per point
		// with fractional coordinates.
		out.write("# two\n\nA 0.25 0.5\nL 0.75 0.5\n");
		out.close();
		on(() -> editor.load("two.char", dir));
		assertEquals("AL", types());
		assertPoint('L', 0.75f, 0.5f, 1);
		// A missing file leaves both the points and the file name as they were.
		on(() -> editor.load("none.char", dir));
		assertEquals("AL", types());
		assertEquals("two.char", editor.filename);
	}

	@Test
	public void paintDrawsAStrokeInBlue() throws Exception{
		start();
		// Points are added directly, bypassing the handlers, so only painting is exercised.
		editor.points.add(new StrokePoint('A', 0.1f, 0.5f));
		editor.points.add(new StrokePoint('L', 0.9f, 0.5f));
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		editor.strokeEditor.paint(image.getGraphics());
		// The line runs along y = h/2; the pixel 3 below it is blue, while the one 20 below is
		// not.
		assertEquals(0x0000ff, image.getRGB(w/2, h/2+3) & 0xffffff);
		assertNotEquals(0x0000ff, image.getRGB(w/2, h/2+20) & 0xffffff);
	}

	@Test
	public void pointsListRules(){
		PointsList points = new PointsList();
		points.add(new StrokePoint('A', 0.5f, 0.5f));
		// The point sits at pixel (50,50); an offset of (2,-2) hits, while 3 pixels away misses
		// and yields a point whose x is -1.
		assertEquals(0.5f, points.checkAt(52, 48, 100, 100).x, 0f);
		assertEquals(-1f, points.checkAt(53, 50, 100, 100).x, 0f);

		StrokePoint first = new StrokePoint('A', 0.1f, 0.1f), last = new StrokePoint('A', 0.9f, 0.9f);
		points.clear();
		points.add(first);
		points.add(new StrokePoint('L', 0.2f, 0.1f));
		points.add(last);
		// Moving the first stroke back or the last stroke forward leaves it where it is.
		points.moveBack(first);
		assertSame(first, points.get(0));
		points.moveForward(last);
		assertSame(last, points.get(2));
	}
}
