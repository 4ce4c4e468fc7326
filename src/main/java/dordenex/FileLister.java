package dordenex;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

public final class FileLister {
	/**
	 * Lower-case entries with the dot, compared against the lower-cased name, so matching ignores
	 * case.
	 */
	private Vector extensions;

	public FileLister() {
		extensions = new Vector();
		// currently following type are allowed.
		extensions.add(".jpg");
		extensions.add(".jpeg"); 
		extensions.add(".gif");
		extensions.add(".png");
		extensions.add(".me");
	}

	// gives the details of partation available in system
	public static String[] getRoots() {
		File[] partation = File.listRoots();
		String[] roots   = new String[partation.length];

		for (int i=0; i<partation.length; i++) {
			roots[i] = partation[i].toString();
		}
		return roots;
	}

	// returns only images
	public String[] listImages(String inDir) {
		if (inDir == null) {
			// A null path gives null. A missing or non-directory path gives an empty array.
			return null;
		}

		File dir = new File(inDir);
		Vector files = new Vector();

		if (dir.isDirectory()) {
			// listFiles returns null on an I/O error; the loop guard covers that.
			File[] subfiles = dir.listFiles();
			
			// if it is image file add it.
			for (int i=0; subfiles != null && i<subfiles.length; i++) {
				if (subfiles[i].isFile() && isImageFile(subfiles[i])) {
					files.add(subfiles[i].getName());
				}
			}
		}

		// convert the vector to an array of names
		String[] list = new String[files.size()];
		files.copyInto(list);	

		// Good to have sorted images.
		Arrays.sort(list, String.CASE_INSENSITIVE_ORDER);

		return list;
	}

	// checks the file name against the allowed extensions.
	private boolean isImageFile(File file) {
		for (int i=0; i<extensions.size(); i++) {
			String ext = (String) extensions.get(i);
			if ( file.getName().toLowerCase().endsWith(ext) ) {
				return true;
			}
		}
		return false;
	}
}
