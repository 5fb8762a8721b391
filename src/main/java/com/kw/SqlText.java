package com.kw;

import com.prirevia.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * This is the text area where the project MAKE file is displayed.
 * This particular text area is just used to display information.
 */
public class SqlText extends Composite {

	private StyledText pgTigerSql;
	private IniFile iniComp = null;
	private boolean isModified = false;
	private Color orange = null;
	private Color blue = null;
	private Color green = null;
	private Color magenta = null;
	private int startQuote = -1;
	private int startDollar = -1;
	private int startComment = -1;
	public static String MINGW32GCJ = "mingw32-gcj.exe";
	public static String MINGW32MAKE = "mingw32-make.exe";
	public static String WINDRES = "windres.exe";
	public static String UPXEXE = "upx.exe";

	public SqlText(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		pgTigerSql = new StyledText(this, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.H_SCROLL);
		pgTigerSql.setFont(SWTResourceManager.getFont("Courier New", 10, SWT.NORMAL));
		FormData fd_pgTigerSql = new FormData();
		fd_pgTigerSql.bottom = new FormAttachment(100, -5);
		fd_pgTigerSql.right = new FormAttachment(100, -5);
		fd_pgTigerSql.top = new FormAttachment(0, 5);
		fd_pgTigerSql.left = new FormAttachment(0, 5);
		pgTigerSql.setLayoutData(fd_pgTigerSql);
		
		pgTigerSql.addLineStyleListener(new MakeSyntax());
	}
	
	class MakeSyntax implements LineStyleListener
	{ 
		public void lineGetStyle(LineStyleEvent event) {
			List<StyleRange>styles = new ArrayList<StyleRange> ();
			StyleRange styleRange;
		
			// Check for comment to end of line.
			char c;
			int end = 0;
			int n = event.lineText.length();
			for (int i=0; i < n; i++) {
				c = event.lineText.charAt(i);
				if (c == '#') {
					// Single comment found in line.
					startComment = i;
					end = event.lineText.length() - startComment;
					styleRange = new StyleRange (event.lineOffset + startComment, end, magenta, null);
					styles.add(styleRange);
					break;
				}
			}
			
			if (startComment != -1) {
				// There is a # symbol, we don't do anything else here.
				startComment = -1;
				if (styles.size() > 0) {
					event.styles = styles.toArray(new StyleRange[] {});				
				}
				return;
			}
						
			// Quote color.
			n = event.lineText.length();
			for (int i=0; i < n; i++) {
				c = event.lineText.charAt(i);
				if (c == '$') {
					startDollar = i;
				}  else if (c == '"') {
					// Start of string quote.
					if (startQuote == -1) {
						startQuote = i;
					} else {
						end = i - startQuote;
						styleRange = new StyleRange (event.lineOffset + startQuote, end+1, blue, null);
						styles.add(styleRange);
						startQuote = -1;
					}
				} else if (c == ')') {
					if (startDollar != -1) {
						if (startQuote != -1) {
							// End of $() in on going string quote.
							end = (i - startQuote);
							styleRange = new StyleRange (event.lineOffset + startQuote, end, blue, null);
							styles.add(styleRange);
							
							// Pick up the $()
							end = (i - startDollar);
							styleRange = new StyleRange (event.lineOffset + startDollar, end+1, green, null);
							styles.add(styleRange);
							// Allow the quote to continue.
							startQuote = startDollar + end;
							startDollar = -1;
						} else {
							// $ found w/o any " in front.
							end = (i - startDollar);
							styleRange = new StyleRange (event.lineOffset + startDollar, end+1, green, null);
							styles.add(styleRange);
							startDollar = -1;
						}
					}
				}
			}
			startQuote = -1;
			
			if (styles.size() > 0) {
				event.styles = styles.toArray(new StyleRange[] {});				
			}
		}
	}
	
	/**
	 * Create the string containing the project settings, then fill in the StyledText.
	 */
	public void initScreen(String sql) {
		// The colours are shared and kept by SWTResourceManager, so repeated calls make no new ones.
		orange = SWTResourceManager.getColor(255, 75, 0); 
		blue = SWTResourceManager.getColor(0, 0, 255);
		green = SWTResourceManager.getColor(60, 160, 60);
		magenta = SWTResourceManager.getColor(255, 50, 128);
		
		pgTigerSql.setText("");
		String buildDir = iniComp.getString("Settings", "buildDir");
		String exeName = iniComp.getString("Settings", "exeName");
		String className = iniComp.getString("Settings", "className");
		String mingwPath = iniComp.getString("Settings", "mingw");
		String upxPath = iniComp.getString("Settings", "upx");
		String upxOptions = iniComp.getString("Settings", "upxoptions");
		boolean compress = iniComp.getBoolean("Settings", "compress");
		if (upxPath == null) {
			// Use the default upx path if none specified.
			upxPath = System.getProperty("user.dir") + File.separator + "upx";
		}
		if (mingwPath == null) {
			// Use the default mingw path if none specified.
			mingwPath = System.getProperty("user.dir") + File.separator + "MingW";
		}

		String mingwGjc = mingwPath + File.separator + "bin" + File.separator + MINGW32GCJ;
		String upxExe = upxPath + File.separator + UPXEXE;
		
		File fn = new File(iniComp.getFileName());
		fn = fn.getParentFile();
		
		boolean rcFound = false;
		for (Object sec : iniComp.getSectionNames()) {
			if (((String)sec).startsWith("RES")) {
				rcFound = true;
				break;
			}
		}
		
		int pos = 0;
		pgTigerSql.append("# Jar Compiler project makefile.\n");
		pgTigerSql.append("# For ("+fn.getName()+") "+iniComp.getFileName() + "\n");
		pgTigerSql.append("#   This makefile is executed like so\n");
		pgTigerSql.append("#       "+mingwPath + File.separator + "mingw32-make.exe -f jarc.mk\n");
		pgTigerSql.append("#   Make sure your path environemnt variable only sees the above compiler.\n");
		pgTigerSql.append("#   When Jar Compiler executes the make, the path only contains the following.\n");
		pgTigerSql.append("#       PATH=.;"+mingwPath+";\n");
		pgTigerSql.append("# DO NOT EDIT.\n\n");
		pos = pgTigerSql.getText().length();
		
		StyleRange styleRange = new StyleRange ();
		styleRange.start = 0;
		styleRange.length = pos;
		styleRange.foreground = orange;
		pgTigerSql.setStyleRange(styleRange);
		
		pgTigerSql.append("MAIN = --main="+className+"\n");
		pgTigerSql.append("EXENAME = "+exeName+"\n\n");
		if (iniComp.keyExists("Settings", "consoleBuild")) {
			if (!iniComp.getSectionValueAsBoolean("Settings", "consoleBuild")) {
				pgTigerSql.append("MKWIN = -mwindows\n");
			}
		} else {
			pgTigerSql.append("MKWIN = -mwindows\n");
		}

		pgTigerSql.append("GCJ = \"" + mingwGjc + "\"\n");
		if (rcFound) {
			pgTigerSql.append("# Using full path for windres causes an error a make error???\n");
			pgTigerSql.append("WINDRES = " + WINDRES + "\n");
		}
		pgTigerSql.append("COPT = -fjni -g0 -Os -s\n");
		if (compress) {
			pgTigerSql.append("UPX = \"" + upxExe + "\"\n\n");
		} else {
			pgTigerSql.append("\n");
		}
		
		pos = pgTigerSql.getText().length() + 5;
		pgTigerSql.append("all: $(EXENAME)\n");
		styleRange = new StyleRange ();
		styleRange.start = pos;
		styleRange.length = 10;
		styleRange.foreground = green;
		pgTigerSql.setStyleRange(styleRange);
		
		Object []keys = iniComp.getSectionKeys("JarFiles");
		for (int i=0; i < keys.length; i++) {
			pgTigerSql.append(keys[i]+".t: " + keys[i] + "\n");
			if (((String)keys[i]).startsWith("org.eclipse.swt")) {
				pgTigerSql.append("\t@echo Compiling: " + keys[i] + " (could take 15 to 30 mins)\n");
			} else {
				pgTigerSql.append("\t@echo Compiling: " + keys[i] + "\n");
			}
			pgTigerSql.append("\t@$(GCJ) --classpath=\".;"+buildDir);
			Object []tkeys = iniComp.getSectionKeys("JarFiles");
			for (int x=0; x < tkeys.length; x++) {
				if (!tkeys[x].equals(keys[i])) {
					String k = iniComp.getSectionValueAsString("JarFiles", tkeys[x]);
					pgTigerSql.append(";" + k.replaceAll("\\\\", "/"));
				}
			}
			pgTigerSql.append("\" $(COPT) " + keys[i] + " -c -o "+keys[i]+".t\n\n");
		}

		if (rcFound) {
			pgTigerSql.append("res.t: res.rc\n");
			pgTigerSql.append("\t@echo Compiling Resource\n");
			pgTigerSql.append("\t@$(WINDRES) -i res.rc -o res.t\n\n");
		}
		
		String exeDepends = null;
		for (int i=0; i < keys.length; i++) {
			if (exeDepends == null) {
				exeDepends = keys[i] + ".t";
			} else {
				exeDepends += " " + keys[i]+".t";
			}
		}
		pgTigerSql.append("$(EXENAME): " + exeDepends);
		if (rcFound) pgTigerSql.append(" res.t");
		pgTigerSql.append("\n");
		pgTigerSql.append("\t@echo Linking: " + exeName +"\n");
		pgTigerSql.append("\t@$(GCJ) $(MKWIN) -DEXENAME=\"" + exeName + "\""+" --classpath=\".");
		for (int i=0; i < keys.length; i++) {
			String k = (String)keys[i];
			pgTigerSql.append(";" + k.replaceAll("\\\\", "/"));
		}
		pgTigerSql.append("\" -g0 -Os -s $(MAIN) -o \""+exeName+"\" "+exeDepends);
		if (rcFound) pgTigerSql.append(" res.t ");

		pgTigerSql.append(" -L\"" + buildDir + "\" ");
		String dlls = null;
		Object []dllKeys = iniComp.getSectionKeys("DLLFiles");
		if (dllKeys != null) {
			for (int i=0; i < dllKeys.length; i++) {
				int x = ((String)dllKeys[i]).lastIndexOf(".dll");
				String name = ((String)dllKeys[i]).substring(0, x);
				
				if (dlls == null) dlls = "-l" + name;
				else dlls = dlls + " -l" + name;
			}
		}
		
		String lPaths = null;
		Object []linkKeys = iniComp.getSectionKeys("LinkPaths");
		if (linkKeys != null) {
			for (int i=0; i < linkKeys.length; i++) {
				String name = iniComp.getSectionValueAsString("LinkPaths", linkKeys[i]);
				name = name.replaceAll("\\\\", "/");
				if (lPaths == null) lPaths = "-L\"" + name + "\"";
				else lPaths = lPaths + " -L\"" + name + "\"";
			}
		}
		if (lPaths != null)
			pgTigerSql.append(" " + lPaths);
		if (dlls != null)
			pgTigerSql.append(" " + dlls);
		if (compress)
			pgTigerSql.append("\n" + "\t@$(UPX) " + upxOptions + " \"" + exeName + "\"\n");
	}
	
	/**
	 * Mark the contents as unchanged.
	 */
	public void saveInfo() {
		isModified = false;
	}
	
	/**
	 * See if the contents have changed, if so then this returns true.
	 */
	public boolean hasChanged() {
		return isModified;
	
	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
