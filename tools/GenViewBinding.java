/*
 * Collects every word ending in Binding from all regular files under the source directory. It then
 * runs the data-binding layout processor over the resource directory and writes its layout-info
 * files into the work directory. BaseDataBinder reads those files back and generates the binding
 * classes through one shared writer. That writer drops any class whose simple name the scan did
 * not find. The scan has to finish before generation, and the layout-info files have to exist
 * before the binder reads them.
 */
import android.databinding.tool.BaseDataBinder;
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.store.LayoutInfoInput;
import android.databinding.tool.writer.JavaFileWriter;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Generates ViewBinding classes for every layout under resDir (as AGP does; a layout whose root
 * has tools:viewBindingIgnore="true" is skipped), with androidx.databinding:databinding-compiler-common.
 * Only the classes that the sources under srcDir name are written.
 * args: package resDir outDir workDir srcDir
 */
public class GenViewBinding {
  public static void main(String[] a) throws Exception {
    String pkg = a[0];
    File res = new File(a[1]).getAbsoluteFile(), out = new File(a[2]).getAbsoluteFile();
    File work = new File(a[3]).getAbsoluteFile();
    File info = new File(work, "layout-info"), stripped = new File(work, "stripped-res");
    File logs = new File(work, "log"), artifacts = new File(work, "artifacts");
    for (File d : new File[] {info, stripped, logs, artifacts, out}) d.mkdirs();
    Set<String> used = new HashSet<>();
    // Binding must end the word, so "MainBinding.inflate" yields MainBinding but "MainBindingImpl"
    // yields nothing.
    Pattern name = Pattern.compile("\\b\\w+Binding\\b");
    try (Stream<Path> files = Files.walk(new File(a[4]).toPath())) {
      for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        Matcher m = name.matcher(Files.readString(f));
        while (m.find()) used.add(m.group());
      }
    }
    JavaFileWriter writer = new JavaFileWriter() {
      @Override public void writeToFile(String canonicalName, String contents) {
        // Only the simple name is compared: com.app.databinding.MainBinding is written when
        // MainBinding appears anywhere in the sources, whatever its package.
        if (!used.contains(canonicalName.substring(canonicalName.lastIndexOf('.') + 1))) return;
        writeToFile(new File(out, canonicalName.replace('.', '/') + ".java"), contents);
      }
      @Override public void deleteFile(String canonicalName) {
        new File(out, canonicalName.replace('.', '/') + ".java").delete();
      }
    };
    LayoutXmlProcessor p = new LayoutXmlProcessor(pkg, writer, f -> f, true);
    p.processResources(new LayoutXmlProcessor.ResourceInput(false, res, stripped), true, false);
    p.writeLayoutInfoFiles(info);
    LayoutInfoInput.Args args = new LayoutInfoInput.Args(List.of(), List.of(), info, List.of(),
        artifacts, logs, pkg, false, null, true, true, false);
    // The resolver lambda returns the same package for whatever it is asked.
    new BaseDataBinder(new LayoutInfoInput(args), (p1, p2) -> pkg).generateAll(writer);
  }
}
