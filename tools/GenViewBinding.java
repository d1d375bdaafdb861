import android.databinding.tool.BaseDataBinder;
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.store.LayoutInfoInput;
import android.databinding.tool.writer.JavaFileWriter;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Generates ViewBinding classes for every layout under resDir (as AGP does; a layout whose root
 * has tools:viewBindingIgnore="true" is skipped), with androidx.databinding:databinding-compiler-common.
 * args: package resDir outDir workDir
 */
public class GenViewBinding {
  public static void main(String[] a) throws Exception {
    String pkg = a[0];
    File res = new File(a[1]).getAbsoluteFile(), out = new File(a[2]).getAbsoluteFile();
    File work = new File(a[3]).getAbsoluteFile();
    File info = new File(work, "layout-info"), stripped = new File(work, "stripped-res");
    File logs = new File(work, "log"), artifacts = new File(work, "artifacts");
    for (File d : new File[] {info, stripped, logs, artifacts, out}) d.mkdirs();
    JavaFileWriter writer = new JavaFileWriter() {
      @Override public void writeToFile(String canonicalName, String contents) {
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
    new BaseDataBinder(new LayoutInfoInput(args), (p1, p2) -> pkg).generateAll(writer);
  }
}
