package dordenex;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorConvertOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.RescaleOp;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;

//Responsible for most of the work in viewer module
// Simple Design:
// 1) fileChanged. - String object
// 2) AutoAdjust. - JCheckBox object
// 3) componentResized. - Dimension object
// 4) rotate. - JComboBox object
// 5) sizeChanged. - JSpinner object
// 6) bright. - JSlider object
// 7) size mode, the property name is the mode number. - JRadioButton object 
final public class ImageProcessor implements PropertyChangeListener {
	
	// 1) auto adjust flag, 1 when on.
	private int autoAdjust = 1; 

	
	// 2) listener for result images.
	private PropertyChangeListener listener;
	// 3) user requested images.
	private BufferedImage original, result;
	
	// 4) original and target image sizes.
	private int originalWidth, originalHeight, targetWidth, targetHeight;
	
	//  5) Panels width and height.
	private int panelWidth, panelHeight;


	//  6) what size user wants to operate on original or result.
	private int sizeMode = SOURCE_ORIGINAL;

	/**
	 * Mode values must match the numeric names of the size radio buttons, since the name is parsed
	 * straight into sizeMode.
	 */
	public static int SOURCE_ORIGINAL = 1;
	public static int SOURCE_RESULT = 2;

	//7) ViewerFrame instance
	private ViewerFrame view;

	// 7.1) the change on display, made again from the original after a resize.
	private PropertyChangeEvent lastChange;

	

	// 8) basic work horse of observer pattern.
	public void propertyChange(PropertyChangeEvent event) {
		// Commands are matched ignoring case; unknown names fall through to the result event at
		// the end.
		String cmd = event.getPropertyName();

		// 8.1) fileChanged
		if (cmd.equalsIgnoreCase("fileChanged")) {
			loadImage((String) event.getNewValue());

		} 
		
		// 8.2) auto adjust image.
		else if (cmd.equalsIgnoreCase("AutoAdjust")) {
			autoAdjust = (((JCheckBox)event.getNewValue()).isSelected())? 1 : 0 ;

			// With auto adjust off, the panel takes the original size, so nothing gets fitted
			// down.
			if (autoAdjust ==1) {
				Dimension dim = view.viewportSize();
				panelHeight = dim.height;
				panelWidth = dim.width;
			} else {
				panelHeight = originalHeight;
				panelWidth = originalWidth;
			}
			if (original != null ) {
				if ( autoAdjust == 1) {
					computeTargetSize();
					result = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = result.createGraphics();

					g.drawImage(original, 0, 0, targetWidth,  targetHeight, null);
					g.dispose();
					
				} else {
					result = original;
				}
				view.resizeImagePanel(autoAdjust == 1);
			}
		} 
		
		// 8.3.0) resize the image to the new panel size.
		else if (cmd.equalsIgnoreCase("componentResized")) {
			Dimension dim = (Dimension)event.getNewValue();
			panelWidth = dim.width;
			panelHeight = dim.height;
			
			computeTargetSize();

			if (original != null ) {
				// In original mode the original is scaled, and the change on display is made again
				// below, so a resize keeps a turned or filtered picture's shape and detail.
				BufferedImage tmpImg = (sizeMode == SOURCE_ORIGINAL) ? original : result;	
				
				result = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = result.createGraphics();

				// resize result
				g.drawImage(tmpImg, 0, 0, targetWidth,  targetHeight, null);
				g.dispose();
				// A size in percent of the original is fitted again instead.
				if (sizeMode == SOURCE_ORIGINAL && !lastChange.getPropertyName().equalsIgnoreCase("sizeChanged")) {
					event = lastChange;
					cmd = event.getPropertyName();
				}
			}
		} 
		
		// 8.3.1) change image size.
		else if (event.getOldValue() instanceof JRadioButton) {
			// The radio button's property name must be an integer string, or parseInt throws
			// NumberFormatException.
			sizeMode = Integer.parseInt(cmd);
		}
		
		// 8.4) Do everything only if an image exists.
		if (original == null)
			return;
		lastChange = event;
		
		// 8.4.1) set the image size.
		if (cmd.equalsIgnoreCase("sizeChanged")) {
			// Spinner value is a percent; 800 x 600 at 50 gives 400 x 300. Multiplying before
			// dividing keeps small sizes from truncating to zero early.
			int size = ((Integer)((JSpinner)event.getNewValue()).getValue()).intValue();
			int tw = 0, th = 0 ;	

			if (sizeMode == SOURCE_ORIGINAL) {
				tw = original.getWidth()* size/100;
				th = original.getHeight()* size/100;
				
				//create resized result.
				result = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = result.createGraphics();
	
				// resize result
				g.drawImage(original, 0, 0, tw,  th, null);
				g.dispose();
			} else if ( sizeMode == SOURCE_RESULT) {
				tw = result.getWidth()* size/100;
				th = result.getHeight()* size/100;
				
				BufferedImage tmpImg = result;	
	
				result = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = result.createGraphics();
	
				// resize result
				g.drawImage(tmpImg, 0, 0, tw,  th, null);
				g.dispose();
			}
		} // 8.4.2) rotate the image
		else if (cmd.equalsIgnoreCase("rotate")) {
			// Combo items must parse as degrees; 0, 90, 180 and 270 are the handled angles.
			double angle = Double.parseDouble(((JComboBox)event.getNewValue()).getSelectedItem().toString());
			
			// Rotation always starts from the freshly scaled original, so angles never pile up.
			computeTargetSize();
	
			BufferedImage canvas = new BufferedImage(targetWidth, targetHeight,
					 								 BufferedImage.TYPE_INT_RGB);
			Graphics2D g = canvas.createGraphics();
			g.drawImage(original, 0,0, targetWidth, targetHeight, null);
			g.dispose();   
	
			int tw = 0, th= 0, ftx=0, fty=0;
	
			if (angle == 0) {
				result = canvas;
			}
	
			else {
				// Quarter turns swap width and height. The offsets correct for rotating about the
				// canvas centre, not the result centre: for 400 x 300 at 90, fty is 100 and the
				// top-left corner lands at (300, 0).
				if (angle == 90 || angle == 270) {
					tw = targetHeight; th = targetWidth;
					ftx = 	(angle == 90) ? 	
							0:
							targetHeight - targetWidth;
	
					fty = (angle == 90) ?	
							targetWidth - targetHeight:
							 0 ;
				} else if (angle == 180) {
					tw = targetWidth; th = targetHeight;
					ftx = 0;
					fty = 0;
				}
	
				result  = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2d = result.createGraphics();
				
				g2d.translate(targetWidth/2 ,targetHeight/2);
				g2d.rotate(Math.toRadians(angle));
				// recall you have to do inverse transformation coordinates :((
				g2d.translate( -(tw/2)+ftx, -(th/2)+fty);
				g2d.drawImage(canvas, 0, 0, null);
				g2d.dispose();            
				
				// Later operations see the rotated dimensions.
				targetWidth = tw; targetHeight = th;
			}
		} //8.4.3) brightness of image.
		else if (cmd.equalsIgnoreCase("bright")) {
			// Slider value is a percent added to 1: a value of 50 gives a factor of 1.5. Every
			// band is then lowered by 20.
			float factor =  1 + ((JSlider)event.getNewValue()).getValue()/100f ;
			
			applyOp(new RescaleOp( factor, -20f, null ) );
		} // 8.4.4) add blur to image . 
		else if (cmd.equalsIgnoreCase("blur")) {
			// Nine weights of about one ninth sum to 1, so overall brightness is kept.
			applyBlur(0.11111111f, 9);

		} // 8.4.5) sharp the image. 
		else if (cmd.equalsIgnoreCase("sharp")) {
			// Weights sum to 1, so flat areas keep their colour. ConvolveOp zero-fills the border
			// pixels by default.
			applyKernel(new float[] {  0, -1, 0,
										-1, 5, -1,
									    0, -1, 0 });

		} // 8.4.6) do edge detection
		else if (cmd.equalsIgnoreCase("edgedetect")) {
			// Weights sum to 0, so flat areas turn black and only edges remain.
			applyKernel(new float[]{ 	0, -1, 0,
										-1, 4, -1,
										0, -1, 0 });
		} // 8.4.7) convert the image to gray.
		else if (cmd.equalsIgnoreCase("gray")) {
			applyOp(new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null) );
		}
		
		// 8.5) send result image, if someone is listening to this class.
		PropertyChangeEvent newevent = new PropertyChangeEvent(this, cmd, original, result);
		if (listener != null)
			listener.propertyChange(newevent); 
	}	

	// 9) reset the painting canvas size to the given size.
	public void resetPanelSize(int width, int height) {
		panelWidth = width;
		panelHeight = height;
	}

	// 10) panel size with a 2 pixel margin.
	public Dimension getPanelSize() {
		// A 400 x 300 panel reports 402 x 302.
		return new Dimension(panelWidth+2, panelHeight +2);
	}

	// 11) it is a link to ViewerFrame
	public void setView(ViewerFrame view) {
		this.view = view;
	}

	// 12) listener that receives the result image.
	public void setListener(PropertyChangeListener listener) {
		this.listener = listener;
	}

	// 13) target size from the original size, fitted to the panel when auto adjust is on.
	private void computeTargetSize() {
		// In result mode the target keeps its last value.
		if (sizeMode == SOURCE_ORIGINAL) {
			targetWidth = originalWidth;
			targetHeight = originalHeight;
		} 
		// Clamps to the panel, then shrinks the other side by the same scale, so the aspect ratio
		// is kept. Original 1000 x 500 in a 600 x 400 panel gives a target of 600 x 300.
		if (autoAdjust == 1 && sizeMode == SOURCE_ORIGINAL) {
			targetWidth = (originalWidth < panelWidth) ? targetWidth : panelWidth ;
			targetHeight =  (originalHeight < panelHeight) ? targetHeight : panelHeight;
			
			if (targetWidth*originalHeight < targetHeight*originalWidth) {
				targetHeight = originalHeight*targetWidth/originalWidth;
				
			} else {
				targetWidth = originalWidth*targetHeight/originalHeight;
			}
		}
	}

	// 14) load image into original
	private BufferedImage loadImage(String fileName) {
		try {
			// ImageIO.read returns null when no reader fits. The next line then throws, the catch
			// tells the user and the picture before stays.
			BufferedImage image = ImageIO.read(new File(fileName));
			
			originalWidth = image.getWidth();
			originalHeight = image.getHeight();
			original = image;
			
			// A new image is always fitted from its own size.
			sizeMode = SOURCE_ORIGINAL;
			
			computeTargetSize();
			result =  new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = result.createGraphics();
			
			g.drawImage(original, 0, 0, targetWidth, targetHeight, null);
			g.dispose();
			return result;
		} catch (Exception ex) {
			System.out.println(ex);
			JOptionPane.showMessageDialog(view, "The file is not a readable image.", "Error",
										  JOptionPane.ERROR_MESSAGE);
			
			return null;
		}
	}

	// apply a filter to the scaled original or to the current result.
	private void applyOp(BufferedImageOp op) {
		BufferedImage canvas = null;
		
		computeTargetSize();
		
		// In original mode each filter works on a fresh scaled copy, so effects don't stack. In
		// result mode they do stack.
		if (sizeMode == SOURCE_ORIGINAL) {
			result =  new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
			canvas =  new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
			
			Graphics2D g = canvas.createGraphics();
			
			g.drawImage(original, 0, 0, targetWidth, targetHeight, null);
			
				//cannot use same image for both source & destination
			op.filter(canvas, result); 
			
			g.dispose();
			
		} else if (sizeMode == SOURCE_RESULT) {
			canvas =  new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
			
			op.filter(result, canvas);
			
			result = canvas;
		}
	}

	// for bluring, sharpin, edge detection
	private void applyKernel(float bargs[]) {
		// bargs must hold exactly 9 values.
		Kernel kernel = new Kernel(3, 3, bargs);
		applyOp(new ConvolveOp(kernel));
	}

	// applying blurr with a 3x3 kernel of equal weights.
	private void applyBlur(float val, int len) {
		float bargs[] = new float[len];
		
		for (int i = 0; i < len; i++)
			bargs[i] = val;
		
		applyKernel(bargs);
	}
}
