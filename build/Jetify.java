// Rewrites one AAR built on the old support library to androidx with the served jetifier
// (com.android.tools.build.jetifier:jetifier-processor). Run by the pom's antrun "jetify" execution.
// Usage: java Jetify.java <in.aar> <out.aar>   (skipped when out is newer than in)
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        File in = new File(args[0]), out = new File(args[1]);
        if (out.lastModified() > in.lastModified()) return;
        out.getParentFile().mkdirs();
        Processor processor = Processor.Companion.createProcessor3(
            ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, false, null);
        processor.transform2(Set.of(new FileMapping(in, out)), true, false);
    }
}
