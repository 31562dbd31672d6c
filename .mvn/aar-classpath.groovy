// Run by gmavenplus in each module at generate-sources (see the root pom).
// Maven resolves AARs but puts none on a class path, and only Android's own build makes their R
// classes. So each AAR's classes.jar takes the AAR's place on the class path, and R classes made
// from the AARs' R.txt files go on the test class path from target/aar, out of the packed jar.
// Where the module has a manifest, aapt makes the module's own R into a generated source root.
import java.util.zip.ZipFile
import javax.tools.ToolProvider
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

if (project.packaging == 'pom') return

def target = new File(project.build.directory)
def aarDir = new File(target, 'aar')
def rSources = new File(aarDir, 'r-sources')
def rClasses = new File(aarDir, 'r-classes')
aarDir.deleteDir()
rClasses.mkdirs()

def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
if (manifest.exists()) {
    def generated = new File(target, 'generated-sources/r')
    generated.mkdirs()
    def aapt = ['aapt', 'package', '-f', '-m', '-J', generated.path, '-M', manifest.path,
                '-S', new File(project.basedir, 'src/main/res').path,
                '-I', '/usr/share/android-framework-res/framework-res.apk'].execute()
    aapt.waitForProcessOutput(System.out, System.err)
    if (aapt.exitValue() != 0) throw new IllegalStateException('aapt failed for ' + manifest)
    project.addCompileSourceRoot(generated.path)
}

def onClasspath = new DefaultArtifactHandler('jar')
onClasspath.addedToClasspath = true

// AAR R.txt files give every id as 0x0. Each distinct type and name gets one app id, as in a
// merged app; type bytes from 0x40 keep clear of the ones aapt gives the module's own R.
def ids = [:], typeBytes = [:], counts = [:]
def idOf = { String type, String name ->
    def key = type + ' ' + name
    if (!ids.containsKey(key)) {
        typeBytes.putIfAbsent(type, 0x40 + typeBytes.size())
        counts[type] = (counts[type] ?: 0) + 1
        ids[key] = 0x7f000000 | (typeBytes[type] << 16) | counts[type]
    }
    ids[key]
}

def fields = [:].withDefault { [:].withDefault { new LinkedHashSet<String>() } }
project.artifacts.findAll { it.type == 'aar' }.each { aar ->
    def zip = new ZipFile(aar.file)
    try {
        def jar = new File(aarDir, "${aar.groupId}-${aar.artifactId}-${aar.version}.jar")
        jar.bytes = zip.getInputStream(zip.getEntry('classes.jar')).bytes
        aar.file = jar
        aar.artifactHandler = onClasspath

        def rTxt = zip.getEntry('R.txt')
        def lines = rTxt ? zip.getInputStream(rTxt).readLines().collect { it.split(' ', 4).toList() }.findAll { it.size() == 4 } : []
        if (lines.isEmpty()) return
        def pkg = (zip.getInputStream(zip.getEntry('AndroidManifest.xml')).text =~ /package="([^"]+)"/)[0][1]
        def arrays = lines.findAll { it[0] == 'int[]' }*.getAt(2)
        lines.each { kind, type, name, value ->
            def classFields = fields[pkg][type]
            if (kind == 'int[]') {
                def values = value.replaceAll(/[{} ]/, '').split(',').findAll()
                // A 0x0 entry is a library attr: its name follows "<styleable>_" in the index line.
                def attrs = lines.findAll { it[0] == 'int' && it[1] == 'styleable' && it[2].startsWith(name + '_') &&
                        !arrays.any { other -> other.length() > name.length() && it[2].startsWith(other + '_') } }
                        .collectEntries { [(it[3] as int): it[2].substring(name.length() + 1)] }
                def ints = values.withIndex().collect { v, i -> Integer.decode(v) ?: idOf('attr', attrs[i]) }
                classFields << "public static int[] $name = { ${ints.collect { String.format('0x%08x', it) }.join(', ')} };"
            } else {
                def id = type == 'styleable' ? value : String.format('0x%08x', idOf(type, name))
                classFields << "public static int $name = $id;"
            }
        }
    } finally {
        zip.close()
    }
}

def sources = fields.collect { pkg, types ->
    def file = new File(rSources, pkg.replace('.', '/') + '/R.java')
    file.parentFile.mkdirs()
    file.text = "package $pkg;\npublic final class R {\n" + types.collect { type, lines ->
        "  public static final class $type {\n" + lines.collect { "    $it\n" }.join() + "  }\n"
    }.join() + "}\n"
    file.path
}
if (sources) {
    def javac = ToolProvider.systemJavaCompiler.run(null, null, null, ['-d', rClasses.path] + sources as String[])
    if (javac != 0) throw new IllegalStateException('javac failed on the AARs\' R classes')
}
def rArtifact = new DefaultArtifact('aar-classpath', 'r', '0', 'test', 'jar', null, onClasspath)
rArtifact.file = rClasses
project.resolvedArtifacts = new LinkedHashSet(project.artifacts) + rArtifact
